/*
 * Broadcasts invalid-value and error notifications from a QEStateModel to its registered
 * listeners. Each fire method writes its data into one reused event object and hands it to the
 * private ListenerList, whose notifyListener override dispatches by event class to onInvalidValue
 * or onError. Because the two event objects are reused, each fire call overwrites the row, column
 * or error left by the previous one. Copying carries the listeners of another list over to a new
 * list made by newInstance with the same source.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.ListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.util.EventListener;
import java.util.EventObject;

/**
 * QEStateModel listener list.
 *
 */
@SuppressWarnings("serial")
public class QEStateModelListenerList extends Obj {

    // Listener list notify events.
    private final InvalidValueEvent m_invalidValueEvent;
    private final ErrorEvent m_errorEvent;
    final QEStateModel m_source;
    
    public QEStateModelListenerList(QEStateModel src)
    {
        m_source = src;
        // Each anonymous subclass binds its event type to the matching listener callback, so both
        // event objects are built once per list and reused by every fire call.
        m_invalidValueEvent = new InvalidValueEvent(m_source) {       
            protected void notify(QEStateModel.QEStateModelListener listener) {
                listener.onInvalidValue(m_row, m_col);
            }    
        };
        m_errorEvent = new ErrorEvent(m_source){
            protected void notify(QEStateModel.QEStateModelListener listener) {
                listener.onError(m_err);
            }
        };
        
    }
    
    @Override
    public Mutable newInstance(CopyInfo info)
    {
        return new QEStateModelListenerList(m_source);
    }
    

    @Override
    public void copy(Const original, CopyInfo info)
    {
        QEStateModelListenerList src = (QEStateModelListenerList)original;        
        // Only the listener registrations are taken from the other list; the event objects and
        // source set in the constructor stay as they are.
        m_listeners.copy(src.m_listeners, info);
    }

    // QEStateModel listeners list
    private final ListenerList m_listeners = new ListenerList()
    {
        protected void notifyListener(final EventListener listener, 
                                      final EventObject event) throws F1Exception
        {
            // Anything that is not an ErrorEvent is cast to InvalidValueEvent, which holds because
            // this class only passes its two event objects to notifyAll.
            if (event instanceof ErrorEvent)
                ((ErrorEvent)event).notify((QEStateModel.QEStateModelListener)listener);
            else
                ((InvalidValueEvent)event).notify((QEStateModel.QEStateModelListener)listener);
        }        
    };
    
    public void addListener(final QEStateModel.QEStateModelListener listener)
    {
        m_listeners.addListener(listener);        
    }
    
    public void removeListener(final QEStateModel.QEStateModelListener listener)
    {
        m_listeners.removeListener(listener);
    }
    
    public void fireInvalidValueEvent(int iRow, int iCol) throws F1Exception
    {
        // The position is stored before notifying, so fireInvalidValueEvent(3, 2) makes each
        // listener receive onInvalidValue(3, 2).
        m_invalidValueEvent.setRowAndCol(iRow, iCol);
        m_listeners.notifyAll(m_invalidValueEvent);
    }
    
    public void fireErrorEvent(QueryEditor.Error err) throws F1Exception
    {
        m_errorEvent.setError(err);
        m_listeners.notifyAll(m_errorEvent);
    }
    

      /**
       * Holds the cell position of the most recent invalid value, and the subclass built in the
       * constructor decides which listener method gets it.
       */
      abstract static class InvalidValueEvent extends EventObject
      {
          protected int m_row;
          protected int m_col;

          InvalidValueEvent(QEStateModel obj)
          {
              super(obj);
          }
          
          void setRowAndCol(int row, int col)
          {
              m_row = row;
              m_col = col;
          }
          
          protected abstract void notify(QEStateModel.QEStateModelListener listener) throws F1Exception;
      }
      
      abstract static class ErrorEvent extends EventObject
      {
          protected QueryEditor.Error m_err;

          ErrorEvent(QEStateModel obj)
          {
              super(obj);
          }
          void setError(QueryEditor.Error err)
          {
              m_err = err;
          }

          protected abstract void notify(QEStateModel.QEStateModelListener listener) throws F1Exception;
      }    
        
}
