/*
 * Extends the standard properties table so that each put or remove made through this class also
 * fires a property change event. The event is named by the key's string form and goes to listeners
 * kept in a PropertyChangeSupport, which both constructors create through init before any listener
 * can be added.
 */
package org.mivevel.utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Properties
   extends java.util.Properties
{

   protected PropertyChangeSupport _prop_change_support;

   public Properties()
   {
      super();
      init();
   }

   public Properties(
      java.util.Properties defaults )
   {
      super( defaults );
      init();
   }

   protected void init()
   {
      _prop_change_support =
         new PropertyChangeSupport( this );
   }

   public void addPropertyChangeListener(
      PropertyChangeListener i_pcl )
   {
      _prop_change_support.addPropertyChangeListener(
         i_pcl );
   }

   public void removePropertyChangeListener(
      PropertyChangeListener i_pcl )
   {
      _prop_change_support.removePropertyChangeListener(
         i_pcl );
   }

   public synchronized Object put(
      Object key,
      Object value )
   {

      Object oldValue = super.put( key, value );
      // PropertyChangeSupport skips the event when the old and new values are equal and non-null,
      // so putting the same value again notifies no one; a new key reports null as its old value.
      _prop_change_support.firePropertyChange(
         key.toString(),
         oldValue,
         value );
      return oldValue;
   }

   public synchronized Object remove( Object key )
   {
      Object oldValue = super.remove( key );
      // Removing an absent key gives null for both values, which still fires, because equality is
      // only checked when both values are non-null.
      _prop_change_support.firePropertyChange(
         key.toString(),
         oldValue,
         null );
      return oldValue;
   }

}
