/*
 * Keeps asking for keyboard focus for a chosen component, from a background thread, while its
 * window is active. The constructor registers for window events. Opening the window starts the
 * thread, and closing it clears the thread field and wakes the loop so it exits. setFocus records
 * the target and wakes the loop, which requests focus every 100 ms until focusGained reports the
 * target as the focus owner, then waits. Shared fields are read and written under the object's
 * lock.
 */
package ixvaNor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

   public class FocusMonitor
      implements Runnable, WindowListener, FocusListener
   {
   /**
    * Volatile; the run loop ends once this field no longer refers to the running thread.
    */
   private volatile Thread thread = new Thread (this);
   private Component gotFocus;
   private Component wantFocus;
   private boolean active;

   public FocusMonitor (Window wind)
      {
      thread.setName ("FocusMonitor");
      wind.addWindowListener (this);
      }

   public void windowOpened (WindowEvent e)
      {
      thread.start();
      }

   public synchronized void windowClosed (WindowEvent e)
      {
      thread = null;
      notify();
      }

   public void windowClosing (WindowEvent e)
      {
      }

   public void windowIconified (WindowEvent e)
      {
      }

   public void windowDeiconified (WindowEvent e)
      {
      }

   public synchronized void windowActivated (WindowEvent e)
      {
      active = true;
      notify();
      }

   public synchronized void windowDeactivated (WindowEvent e)
      {
      active = false;
      }

   public synchronized void setFocus (Component c)
      {
      wantFocus = c;
      if (wantFocus != null)
         {
         wantFocus.addFocusListener (this);
         notify(); 
         }
      }

   public synchronized void focusGained (FocusEvent e)
      {
      gotFocus = e.getComponent();
      }

   public synchronized void focusLost (FocusEvent e)
      {
      gotFocus = null;
      Component lostFocus = e.getComponent();
      // Losing focus from the target wakes the loop to ask again; listeners on other components
      // are removed.
      if (lostFocus == wantFocus)
         notify();
      else
         lostFocus.removeFocusListener (this);
      }

   /**
    * The lock is held throughout, but wait releases it so the window and focus callbacks can
    * update the fields and notify.
    */
   public synchronized void run ()
      {
      Thread thisThread = Thread.currentThread();
      while (thread == thisThread)
         {
         try
            {
            // keep asking for focus until the wanted component has it
            if (active && wantFocus != null && wantFocus != gotFocus)
               {
               wantFocus.requestFocus();
               wait (100);
               }
            else
               wait(); 
            }
         catch (InterruptedException ex)
            {
            System.out.println ("FocusMonitor was interrupted");
            }
         }
      }
   }
