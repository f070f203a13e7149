/*
 * An event from a DataConnectionChooser; notify hands it to a listener's chooserChangedEvent, and
 * the object also keeps a reference to a chooser.
 */
package com.f1j.swing.ui.ss.report;

class DataConnectionChooserClosure
        extends DataConnectionChooser.Event
{
    private final DataConnectionChooser chooser;

    DataConnectionChooserClosure(DataConnectionChooser chooser,
                                 DataConnectionChooser source)
    {
        super( source );
        this.chooser = chooser;
    }

    protected void notify( final DataConnectionChooser.Listener chooserListener )
    {
        chooserListener.chooserChangedEvent( this );
    }
}
