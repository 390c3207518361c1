/*
 * Static helpers for files: timestamp strings, chunked byte copies of single files and whole
 * directory trees, recursive deletion and counting of directory contents, extension tests, and
 * Swing dialogs that pick a file or a directory. The many loadFile, saveFile and loadDir overloads
 * fill in defaults (the current directory, no parent, no filter, no preview) and hand off to one
 * full version each. The private xDirectoryCopy recurses with the two tree roots fixed while the
 * current directory changes, and it copies each regular file through copy. getFileFilter builds
 * filters that keep non-hidden directories and non-hidden files ending in one of the listed
 * extensions.
 */
package org.mivevel.utils.io;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;

public final class FileTools
{
   /**
    * One mebibyte, the chunk size xDirectoryCopy passes to copy for every file.
    */
   public static final int COPY_BUFFER_SIZE = 1024 * 1024;

   /**
    * Formats the current time with the given SimpleDateFormat pattern; an invalid pattern makes
    * the constructor throw IllegalArgumentException.
    */
   public static String getTimestamp(
      String i_pattern )
   {
      Date now = new Date( System.currentTimeMillis() );
      return new SimpleDateFormat( i_pattern ).format( now );
   }

   public static String getTimestamp()
   {
      // Separates the day, month and year, and the hour, minute and second, with dashes, and the
      // two groups with an underscore; with no colons or spaces, the result can be used in a file
      // name.
      return getTimestamp( "dd-MM-yyyy_HH-mm-ss" );
   }

   /**
    * Only static members; the private constructor prevents instances.
    */
   private FileTools()
   {
   }

   /**
    * Copies i_source into i_dest chunk by chunk; opening the output stream truncates any existing
    * content of i_dest.
    */
   public static void copy(
      File i_source,
      File i_dest,
      int i_buffer_size )
      throws IOException
   {
      if( !i_dest.exists() )
      {
         i_dest.createNewFile();
      }

      FileInputStream fis = new FileInputStream( i_source );
      FileOutputStream fos = null;
      // Both streams are closed in the finally block even if opening the output, a read or a write
      // throws.
      try
      {
         fos = new FileOutputStream( i_dest );
         // Full chunks reuse this one buffer of i_buffer_size bytes.
         byte buffer[] = new byte[i_buffer_size];
         boolean cont = true;
         byte temp_buffer[];
         do
         {
            // the last chunk gets a buffer sized to the remaining bytes
            if( fis.available() < i_buffer_size )
            {
               temp_buffer = new byte[fis.available()];
               // When available() reports the bytes left in the file, a 2.5 MB file with a 1 MB
               // buffer gives two full chunks and then a 0.5 MB last chunk that ends the loop; a
               // file of exactly 2 MB ends with a zero-length chunk.
               cont = false;
            }
            else
            {
               temp_buffer = buffer;
            }

            fis.read( temp_buffer );
            fos.write( temp_buffer );
         }
         while( cont );

      }
      finally
      {
         fis.close();
         if( fos != null )
         {
            fos.close();
         }
      }
   }

   /**
    * Deletes everything below i_dir depth first but keeps i_dir itself; an argument that is not a
    * directory is rejected. A symbolic link is deleted as a link, and what it points to is kept.
    */
   public static void deleteContents( File i_dir )
   {
      if( !i_dir.isDirectory() )
      {
         throw new IllegalArgumentException( i_dir + " must be a directory" );
      }
      File[] files = i_dir.listFiles();
      for( int i = 0; i < files.length; i++ )
      {
         if( files[i].isDirectory() && !Files.isSymbolicLink( files[i].toPath() ) )
         {
            // The children go first because File.delete removes only empty directories.
            deleteContents( files[i] );
            files[i].delete();
         }
         else
         {
            files[i].delete();
         }
      }
   }

   /**
    * Counts the non-directory entries in the whole tree below i_dir; directories themselves add
    * nothing, so a tree holding only empty folders counts zero.
    */
   public static int getFileCount( File i_dir )
   {
      if( !i_dir.isDirectory() )
      {
         throw new IllegalArgumentException( i_dir + " must be a directory" );
      }
      int count = 0;
      File[] files = i_dir.listFiles();
      for( int i = 0; i < files.length; i++ )
      {
         if( files[i].isDirectory() )
         {
            count += getFileCount( files[i] );
         }
         else
         {
            count++;
         }
      }
      return count;
   }

   /**
    * i_abs_source_path and i_abs_dest_path stay fixed as the tree roots through the whole
    * recursion, while i_source_dir and i_dest_dir name the directory being copied at this level.
    */
   private static void xDirectoryCopy(
      String i_abs_source_path,
      String i_abs_dest_path,
      String i_source_dir,
      String i_dest_dir )
      throws IOException
   {
      File source = new File( i_source_dir );
      File[] files = source.listFiles();
      // sLen lets each entry's path relative to the source root be cut from its absolute path.
      // A separator that ends the root is left out, since each entry's absolute path has only one.
      int sLen = i_abs_source_path.length() - ( i_abs_source_path.endsWith( File.separator ) ? 1 : 0 );
      int tLen = i_abs_dest_path.length();
      File f_dest = new File( i_dest_dir );
      // mkdir creates one level only, which is enough because each call creates its own directory
      // before it handles that directory's children.
      if( !f_dest.exists() )
      {
         f_dest.mkdir();
      }
      for( int i = 0; i < files.length; i++ )
      {
         // Leaves out the separator when the destination root already ends in one, so no separator
         // is doubled.
         String delim = i_abs_dest_path.endsWith( File.separator ) ? "" : File.separator;
         if( !files[i].isDirectory() )
         {
            // The cut assumes that i_abs_source_path, less a separator that ends it, is exactly the
            // prefix of each entry's absolute path and is followed by one separator. For example,
            // with root /a or /a/ (sLen 2) and the file /a/b/c.txt, the substring from index 3 is
            // b/c.txt, so the destination root /x gives /x/b/c.txt.
            String destFile =
               i_abs_dest_path +
               delim +
               files[i].getAbsolutePath().substring(
                  sLen + 1,
                  files[i].getAbsolutePath().length() );
            copy( files[i],
               new File( destFile ),
               COPY_BUFFER_SIZE );
         }
         else
         {
            String destFile =
               i_abs_dest_path +
               delim +
               files[i].getAbsolutePath().substring(
                  sLen + 1,
                  files[i].getAbsolutePath().length() );
            // Recurses into the subdirectory with the same roots; the matching destination
            // directory is created at the start of that call.
            xDirectoryCopy(
               i_abs_source_path,
               i_abs_dest_path,
               files[i].getAbsolutePath(),
               destFile );
         }
      }
   }

   /**
    * Copies the tree under the source root into the destination root, starting the recursion at
    * the roots themselves.
    */
   public static void xDirectoryCopy(
      String i_abs_source_path,
      String i_abs_dest_path )
      throws IOException
   {
      xDirectoryCopy(
         i_abs_source_path,
         i_abs_dest_path,
         i_abs_source_path,
         i_abs_dest_path );
   }

   /**
    * Tests, ignoring case, whether the name ends with a point followed by i_ext; for example,
    * report.TXT with the extension txt takes the last four characters, .TXT, which match .txt.
    */
   public static boolean checkExtension(
      String i_filename,
      String i_ext )
   {
      // the name must hold at least the point and the extension
      if( i_filename.length() < i_ext.length() + 1 )
      {
         return false;
      }
      return i_filename
         .substring(
            i_filename.length() -
            i_ext.length() -
            1 )
         .equalsIgnoreCase(
            // add cause the point is not considered in the above substring
            "." + i_ext );
   }

   /**
    * Loads a file starting from the current directory, with no parent,
    * no filter and no preview.
    */
   public static File loadFile()
   {
      return loadFile(
         new File( "." ),
         null,
         null,
         false );
   }

   /**
    * Loads a file starting from the current directory, with the given
    * parent, no filter and no preview.
    */
   public static File loadFile(
      Component i_parent )
   {
      return loadFile(
         new File( "." ),
         i_parent,
         null,
         false );
   }

   /**
    * Loads a file starting from the current directory, with no parent,
    * the given filter and no preview.
    */
   public static File loadFile(
      FileFilter i_ffilter )
   {
      return loadFile(
         new File( "." ),
         null,
         i_ffilter,
         false );
   }

   /**
    * Loads a file starting from the current directory, with the given
    * parent and filter and no preview.
    */
   public static File loadFile(
      Component i_parent,
      FileFilter i_ffilter )
   {
      return loadFile(
         new File( "." ),
         i_parent,
         i_ffilter,
         false );
   }

   /**
    * Loads a file starting from the given file, with the given
    * parent and filter and no preview.
    */
   public static File loadFile(
      File i_initialFile,
      Component i_parent,
      FileFilter i_ffilter )
   {
      return loadFile(
         i_initialFile,
         i_parent,
         i_ffilter,
         false );
   }

   /**
    * Loads a file using a JFileChooser dialog and handles the
    * return_value.
    * @param i_initialFile default file
    * @param i_parent parent window
    * @param i_ffilter FileFilter
    * @param i_show_preview show or not a preview of the file
    * @return File the selected file
    */
   public static File loadFile(
      File i_initialFile,
      Component i_parent,
      FileFilter i_ffilter,
      boolean i_show_preview )
   {
      // The chooser is final so that the preview listener below can read its current selection.
      final JFileChooser chooser = new JFileChooser( i_initialFile );
      chooser.setFileFilter( i_ffilter );
      chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
      chooser.setMultiSelectionEnabled( false );

      if( i_show_preview )
      {
         final JLabel preview = new JLabel();
         // The image is later scaled to the label's current size, set here to 80 by 80, while the
         // layout is asked for 160 by 160.
         preview.setSize( 80, 80 );
         preview.setPreferredSize( new Dimension( 160, 160 ) );
         preview.setHorizontalAlignment( JLabel.CENTER );
         preview.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
         chooser.setAccessory( preview );
         chooser.addPropertyChangeListener(
            new PropertyChangeListener()
            {

               public void propertyChange(
                  PropertyChangeEvent evt )
               {

                  if( evt
                     .getPropertyName()
                     .equals( "SelectedFileChangePropery" ) )
                  {
                     chooser.getSelectedFile().isDirectory();
                  }

                  try
                  {
                     // Every property change on the chooser, not only a change of selection,
                     // starts a new thread that tries to load the selected file as an image and
                     // show it in the label.
                     new Thread()
                     {
                        public void run()
                        {
                           ImageIcon ii = null;
                           try
                           {
                              ii =
                                 new ImageIcon(
                                 chooser.getSelectedFile().
                                 getAbsolutePath() );
                           }
                           catch( Exception ex )
                           {
                              // A null selection or a path that cannot be loaded lands here and
                              // shows text in place of an image.
                              preview.setIcon( null );
                              preview.setText( "Unavailable Preview" );
                              return;
                           }

                           // ImageIcon waits for loading through a MediaTracker, so the status is
                           // final at this point; any status other than COMPLETE, as for a file
                           // that is not an image, shows the unavailable text.
                           if( ii.getImageLoadStatus() == MediaTracker.COMPLETE )
                           {
                              Image im = ii.getImage();
                              im = im.getScaledInstance(
                                 preview.getSize().width,
                                 preview.getSize().height,
                                 Image.SCALE_FAST );
                              ii.setImage( im );
                              preview.setIcon( ii );
                              preview.setText( "" );
                              preview.repaint();
                           }
                           else
                           {
                              preview.setIcon( null );
                              preview.setText( "Unavailable Preview" );
                           }
                        }
                     }.start();
                  }
                  catch( Throwable e )
                  {
                     preview.setIcon( null );
                     preview.setBackground( Color.BLACK );
                  }
               }
            } );
      }

      // Blocks until the dialog closes; cancelling or closing it returns null.
      int return_value = chooser.showOpenDialog( i_parent );
      if( return_value == JFileChooser.APPROVE_OPTION )
      {
         return chooser.getSelectedFile();
      }
      return null;
   }

   /**
    * Saves a file with a JFileChooser dialog and handles the
    * return_value.
    */
   public static File saveFile(
      Component i_parent )
   {
      return saveFile(
         new File( "." ),
         i_parent,
         null );
   }

   /**
    * Saves a file with a JFileChooser dialog and handles the
    * return_value.
    */
   public static File saveFile(
      FileFilter i_ffilter )
   {
      return saveFile(
         new File( "." ),
         null,
         i_ffilter );
   }

   /**
    * Saves a file with a JFileChooser dialog and handles the
    * return_value.
    */
   public static File saveFile(
      Component i_parent,
      FileFilter i_ffilter )
   {
      return saveFile(
         new File( "." ),
         i_parent,
         i_ffilter );
   }

   /**
    * Saves a file with a JFileChooser dialog and handles the
    * return_value.
    */
   public static File saveFile(
      File i_initialFile,
      Component i_parent,
      FileFilter i_ffilter )
   {
      JFileChooser chooser = new JFileChooser( i_initialFile );
      // Preselects the initial file so that its name fills the name field.
      chooser.setSelectedFile( i_initialFile );
      chooser.setFileFilter( i_ffilter );
      chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
      chooser.setMultiSelectionEnabled( false );
      int return_value = chooser.showSaveDialog( i_parent );
      if( return_value == JFileChooser.APPROVE_OPTION )
      {
         File selection = chooser.getSelectedFile();
         // an existing file is returned only if the user confirms overwriting it
         if( !selection.exists() ||
            ( selection.exists() &&
               JOptionPane.showConfirmDialog(
                  i_parent,
                  "File already exists: overwrite?",
                  "Warning",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.INFORMATION_MESSAGE ) ==
                  JOptionPane.YES_OPTION ) )
         {
            return selection;
         }
         // When the user refuses to overwrite, the dialog opens again from the current directory
         // with the same parent and filter. This repeats until the user picks a new file, confirms
         // an overwrite or cancels, and a cancel returns null.
         return saveFile( i_parent, i_ffilter );
      }
      return null;
   }

   /**
    * Loads a directory using a JFileChooser dialog and handles the
    * return_value.
    */
   public static File loadDir()
   {
      return loadDir(
         new File( "." ),
         null );
   }

   /**
    * Loads a directory using a JFileChooser dialog and handles the
    * return_value.
    */
   public static File loadDir(
      Component i_parent )
   {
      return loadDir(
         new File( "." ),
         i_parent );
   }

   /**
    * Loads a directory using a JFileChooser dialog and handles the
    * return_value.
    */
   public static File loadDir(
      File i_initialDir,
      Component i_parent )
   {
      // Only directories can be chosen; the dialog is shown as a save dialog, and a dialog closed
      // without approval returns null.
      JFileChooser chooser = new JFileChooser( i_initialDir );
      chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
      chooser.setMultiSelectionEnabled( false );
      int return_value = chooser.showSaveDialog( i_parent );
      if( return_value == JFileChooser.APPROVE_OPTION )
      {
         return chooser.getSelectedFile();
      }
      return null;
   }

   /**
    * @param i_extension  extension of the file
    * @param i_description textual informations to display, overrides automatics ones 
    */
   public static FileFilter getFileFilter(
      String i_extension,
      String i_description )
   {
      // Wraps the single extension and description in one-element arrays for the array version; a
      // null description is passed as a null array, so the description is built from the extension.
      return getFileFilter(
         new String[]{
            i_extension
         },
         i_description == null ? null : new String[]{
            i_description
         } );
   }

   /**
    * Gives a FileFilter.
    * If the description array is not provided, it will be autogenerated
    * combining extensions.
    * @param i_extensions  extensions accepted by the FileFilter
    * @param i_descriptions textual descriptions to display, overrides automatics ones 
    */
   public static FileFilter getFileFilter(
      final String[] i_extensions,
      final String[] i_descriptions )
   {
      // Only the extension array is checked; a null description array makes getDescription build
      // the text from the extensions.
      if( i_extensions == null )
      {
         throw new IllegalArgumentException( "The extension array must be not null" );
      }
      return new FileFilter()
      {
         // Non-hidden directories pass whatever their names, so the chooser can still browse into
         // them.
         public boolean accept( File f )
         {
            if( ( f.isDirectory()                     // directory case
               ||                                        // or  correct extensions
               hasValidExtension( f.getName() ) )      // one selected if at least is valid
                  // plus the file must not be hidden
                  && !f.isHidden() )
            {
               return true;
            }
            return false;
         }

         public String getDescription()
         {
            String descr = "";
            // Without descriptions, the text lists every extension; for example, txt and log give
            // (.txt); (.log).
            if( i_descriptions == null )
            {
               for( int i = 0; i < i_extensions.length; i++ )
               {
                  descr += "(." + i_extensions[i] + ")";
                  if( i < i_extensions.length - 1 )
                  {
                     descr += "; ";
                  }
               }
            }
            else
            {
               for( int i = 0; i < i_descriptions.length; i++ )
               {
                  descr += i_descriptions[i];
                  if( i < i_descriptions.length - 1 )
                  {
                     descr += "; ";
                  }
               }
            }
            return descr;
         }

         // Applies the same suffix test as checkExtension to each extension in turn; the first
         // match returns true, and an empty array accepts no file.
         private boolean hasValidExtension( String i_filename )
         {
            for( int i = 0; i < i_extensions.length; i++ )
            {
               if( i_filename.length() >= i_extensions[i].length() + 1 &&
                  i_filename
                  .substring(
                     i_filename.length() -
                     ( i_extensions[i].length() + 1 ) )
                     .equalsIgnoreCase( "." + i_extensions[i] ) )
               {
                  return true;
               }
            }
            return false;
         }
      };
   }

   /**
    * Builds a filter for one extension and passes a null description.
    */
   public static FileFilter getFileFilter(
      String i_extension )
   {
      return getFileFilter( i_extension, null );
   }

}
