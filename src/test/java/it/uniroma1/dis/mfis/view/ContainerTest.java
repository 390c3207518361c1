/*
 * Tests the Swing front end of the tool by clicking its real menus and buttons, then reading back
 * labels, text areas and dialogs. A fresh Container is made on the event thread before each test
 * and disposed after it. Most steps run through onEdt, so their results can be read as soon as it
 * returns. Actions that open a dialog or file chooser are posted with invokeLater instead, which
 * leaves the test thread free to find and answer the dialog through waitForDialog. The tests
 * follow the order the window enforces: open a diagram, Build Problem, Verify, then Find a Model,
 * each step enabling the next.
 */
package it.uniroma1.dis.mfis.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.Main;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window and its Handler (run under Xvfb), one test a job of the tool.
 */
public class ContainerTest {

	/**
	 * Created and disposed on the event thread; startShowsSplashThenMainWindow replaces it with
	 * the window Main opens, so closeWindow disposes that one.
	 */
	private Container frame;

	@Before
	public void createWindow() throws Exception {
		onEdt(() -> frame = new Container());
	}

	@After
	public void closeWindow() throws Exception {
		onEdt(() -> {
			frame.getNoType().doClick();
			frame.dispose();
		});
	}

	@Test
	public void startShowsSplashThenMainWindow() throws Exception {
		// The window from createWindow is disposed first, so that showing(Container.class) can
		// only find the one Main creates.
		frame.dispose();
		Thread start = new Thread(() -> Main.main(new String[0]));
		start.start();
		// The splash is waited for before join, which proves it showed while Main was starting;
		// after join it must be gone and the main window showing.
		waitFor(() -> showing(SplashScreen.class) != null);
		start.join();
		Container started = showing(Container.class);
		assertNotNull(started);
		assertNull(showing(SplashScreen.class));
		assertEquals("File", started.getJMenuBar().getMenu(0).getText());
		assertEquals("Options", started.getJMenuBar().getMenu(1).getText());
		assertEquals("Build Problem", started.getProblemButton().getText());
		assertEquals("Verify Finite Satisfability", started.getVerifyButton().getText());
		assertEquals("Find a Model", started.getModelButton().getText());
		assertFalse(started.getProblemButton().isEnabled());
		frame = started;
	}

	@Test
	public void openShowsXmlWithImageOrInformation() throws Exception {
		// A temporary folder holds a copy of the diagram and a 4 by 4 jpg with the same base name.
		// The first open finds that image; once the jpg is deleted, the second open shows the "No
		// image" message instead.
		Path dir = Files.createTempDirectory("diagram");
		Path xml = Files.copy(Path.of("save/example.xml"), dir.resolve("example.xml"));
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("example.jpg").toFile());
		// open returns the chooser's folder before a file is picked, so this checks that the
		// chooser starts in the save folder.
		assertEquals(new File("save").getCanonicalFile(), open(xml.toFile()).getCanonicalFile());
		// Loading is polled for, not assumed finished when the chooser closes.
		waitFor(() -> frame.getProblemButton().isEnabled());
		assertNotNull(frame.getLabel().getIcon());
		assertEquals(Files.readString(xml), frame.getInformationTextArea().getText());
		assertTrue(frame.getSelClass().isEnabled());

		Files.delete(dir.resolve("example.jpg"));
		open(xml.toFile());
		assertEquals("No image exists for the selected file", closeMessage());
		assertNull(frame.getLabel().getIcon());
		assertTrue(frame.getLabel().getText().contains("NO IMAGE LOADED"));
		// The feedback label ends with the absolute path of the file opened.
		assertTrue(feedback().endsWith("File loaded : " + xml.toFile()));
	}

	@Test
	public void openRejectsFileThatIsNotXml() throws Exception {
		// A file without the xml format is refused: after the message, Build Problem stays
		// disabled and the text area stays empty.
		open(new File("README.md"));
		assertEquals("The selected file is not in xml format", closeMessage());
		assertFalse(frame.getProblemButton().isEnabled());
		assertEquals("", frame.getInformationTextArea().getText());
	}

	@Test
	public void selectionDialogChoosesWhatBuildVerifies() throws Exception {
		openExample();
		// Posted with invokeLater so the test thread can look for the dialog while the click is
		// still being handled.
		SwingUtilities.invokeLater(() -> frame.getSelClass().doClick());
		JDialog dialog = waitForDialog(JCheckBox.class);
		List<JCheckBox> boxes = all(dialog, JCheckBox.class);
		// Classes come first, then associations, and all start selected.
		assertEquals("[Person, Student, Course, Attends]", texts(boxes));
		assertTrue(boxes.stream().allMatch(JCheckBox::isSelected));
		onEdt(() -> button(dialog, "Reset").doClick());
		assertTrue(boxes.stream().noneMatch(JCheckBox::isSelected));
		onEdt(() -> button(dialog, "Select All").doClick());
		assertTrue(boxes.stream().allMatch(JCheckBox::isSelected));
		// Person (index 0) and Attends (index 3) are cleared before OK, so the built header keeps
		// only Student and Course and no association.
		onEdt(() -> {
			boxes.get(0).setSelected(false);
			boxes.get(3).setSelected(false);
			button(dialog, "OK").doClick();
		});
		assertFalse(dialog.isShowing());
		onEdt(() -> frame.getProblemButton().doClick());
		String result = frame.getResultArea().getText();
		assertTrue(result, result.startsWith("Classes to Verify = [Student, Course]\n\nAssociations to Verify = []"));
	}

	@Test
	public void umscaOptionIsUsedAndShownInHeader() throws Exception {
		openExample();
		onEdt(() -> {
			// All four clicks run in one event-thread task, so the header shows both the chosen
			// option and the chosen solver.
			frame.getYesType().doClick();
			frame.getchocoSolver().doClick();
			frame.getProblemButton().doClick();
			frame.getVerifyButton().doClick();
		});
		String result = frame.getResultArea().getText();
		assertTrue(result, result.startsWith("Solver = CHOCO\nVersion = 2.0\nUnique most specific class assumption = true\n"));
	}

	@Test
	public void buildShowsFormalizationOrClassesWithoutLegalInstantiation() throws Exception {
		openExample();
		onEdt(() -> frame.getProblemButton().doClick());
		String result = frame.getResultArea().getText();
		assertTrue(result, result.contains("CREATION OF CLASS VARIABLES"));
		assertTrue(result, result.contains("ASSOCIATION: Attends"));
		assertTrue(frame.getVerifyButton().isEnabled());
		// Building locks the Options menu; refresh unlocks it again, as
		// refreshClearsResultsAndLocksVerifyAndModel checks.
		assertFalse(frame.getOptions().isEnabled());

		open(new File("src/test/resources/nolegal.xml"));
		// Closes the message that opening shows, before the next click.
		closeMessage();
		onEdt(() -> frame.getProblemButton().doClick());
		result = frame.getResultArea().getText();
		assertTrue(result, result.contains("THIS LIST OF CLASSES : [C] HAVEN'T A LEGAL INSTANTIATION"));
		// A class without a legal instantiation stops the flow at Build: Verify stays disabled.
		assertFalse(frame.getVerifyButton().isEnabled());
	}

	@Test
	public void verifyReportsSatisfiableDiagramWithItsModel() throws Exception {
		openExample();
		onEdt(() -> {
			frame.getProblemButton().doClick();
			frame.getVerifyButton().doClick();
		});
		String result = frame.getResultArea().getText();
		assertTrue(result, result.contains("VARIABLES") && result.contains("CONSTRAINTS"));
		assertTrue(result, result.contains("THE DIAGRAM IS FINITELY SATISFIABLE"));
		assertTrue(frame.getModelButton().isEnabled());
	}

	@Test
	public void verifyReportsUnsatisfiableDiagramAndLocksModel() throws Exception {
		open(new File("src/test/resources/unsat.xml"));
		closeMessage();
		onEdt(() -> {
			frame.getProblemButton().doClick();
			frame.getVerifyButton().doClick();
		});
		String result = frame.getResultArea().getText();
		assertTrue(result, result.contains("THE DIAGRAM IS FINITELY UN-SATISFIABLE"));
		// An unsatisfiable result keeps Find a Model disabled, while a satisfiable one enables it.
		assertFalse(frame.getModelButton().isEnabled());
	}

	@Test
	public void findModelShowsEveryValueOfASolution() throws Exception {
		openExample();
		onEdt(() -> {
			frame.getProblemButton().doClick();
			frame.getVerifyButton().doClick();
			frame.getModelButton().doClick();
		});
		String result = frame.getResultArea().getText();
		assertTrue(result, result.startsWith("Solver = CHOCO"));
		assertTrue(result, result.contains("Course:") && result.contains("Attends") && !result.contains("?"));
	}

	@Test
	public void refreshClearsResultsAndLocksVerifyAndModel() throws Exception {
		openExample();
		onEdt(() -> {
			frame.getProblemButton().doClick();
			frame.getVerifyButton().doClick();
			frame.getRefreshMenu().doClick();
		});
		assertEquals("", frame.getResultArea().getText());
		assertTrue(frame.getOptions().isEnabled());
		assertFalse(frame.getVerifyButton().isEnabled());
		assertFalse(frame.getModelButton().isEnabled());
	}

	@Test
	public void exitClosesTheWindow() throws Exception {
		onEdt(() -> frame.getExitMenu().doClick());
		assertFalse(frame.isDisplayable());
	}

	/**
	 * Opens the sample diagram, answers the message that follows, and waits until Build Problem is
	 * enabled.
	 */
	private void openExample() throws Exception {
		open(new File("save/example.xml"));
		closeMessage();
		waitFor(() -> frame.getProblemButton().isEnabled());
	}

	/**
	 * The chooser's folder is read before a file is set, and approveSelection acts like pressing
	 * the chooser's approve button. The absolute path keeps relative names from being resolved
	 * against the chooser's own folder.
	 */
	private File open(File file) throws Exception {
		SwingUtilities.invokeLater(() -> frame.getOpenMenu().doClick());
		JFileChooser chooser = all(waitForDialog(JFileChooser.class), JFileChooser.class).get(0);
		File start = chooser.getCurrentDirectory();
		onEdt(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		return start;
	}

	/**
	 * Takes the first label in the window whose text starts with "File loaded"; get throws and
	 * fails the test when there is none.
	 */
	private String feedback() {
		return all(frame.getContentPane(), javax.swing.JLabel.class).stream()
				.map(javax.swing.JLabel::getText).filter(t -> t.startsWith("File loaded")).findFirst().get();
	}

	private static String closeMessage() throws Exception {
		JDialog dialog = waitForDialog(JOptionPane.class);
		JOptionPane pane = all(dialog, JOptionPane.class).get(0);
		// Presses the first button of the option pane, which closes the message.
		onEdt(() -> all(pane, JButton.class).get(0).doClick());
		// An empty task on the event thread returns only after the events queued by the close have
		// run.
		onEdt(() -> {});
		// The message is read from the pane after it has closed, since the pane object still holds
		// it.
		return String.valueOf(pane.getMessage());
	}

	/**
	 * Polls every window for a showing JDialog that holds a component of the given class; the
	 * one-element array lets the lambda store what it finds.
	 */
	private static JDialog waitForDialog(Class<? extends Component> content) throws Exception {
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !all((JDialog) window, content).isEmpty())
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Returns the first showing window of the type, or null when none shows, so a disposed window
	 * is never returned.
	 */
	private static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return type.cast(window);
		return null;
	}

	/**
	 * Exact text match; get throws when no button has that text, which fails the test.
	 */
	private static JButton button(JDialog dialog, String text) {
		return all(dialog, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	private static String texts(List<? extends AbstractButton> buttons) {
		List<String> texts = new ArrayList<>();
		buttons.forEach(b -> texts.add(b.getText()));
		return texts.toString();
	}

	/**
	 * Collects matches depth-first in component order, including nested containers but not root
	 * itself; java.awt.Container is written out because the class under test is also named
	 * Container.
	 */
	private static <T extends Component> List<T> all(java.awt.Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof java.awt.Container)
				found.addAll(all((java.awt.Container) child, type));
		}
		return found;
	}

	/**
	 * Checks up to 400 times, 50 ms apart, so a condition that never holds fails with "timed out"
	 * after about 20 seconds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			assertTrue("timed out", tries < 400);
			Thread.sleep(50);
		}
	}

	/**
	 * invokeAndWait returns only after the action has run on the event thread, and an exception
	 * thrown inside it reaches the test wrapped in InvocationTargetException.
	 */
	private static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
