/*
 * A Swing dialog for choosing one stored procedure and one of its signatures from the JDBC
 * connection behind a QEStoredProcModel. The dialog puts a nested StoredProcedureBrowser tree in
 * place of the resource control treStoredProcs, and shows the remark of the selected leaf in a
 * description label. The tree has catalogs, schemas and packages as containers and one leaf per
 * procedure signature; each node loads its children from DatabaseMetaData when getChildren is
 * called. The browser's constructor expands the tree to the model's current or default location.
 * On OK, set writes the chosen leaf back into the model.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;

/**
 * Registers itself as the tree's selection listener so the description label follows the
 * selection. A double-click on a leaf confirms the dialog.
 */
class StoredProcedureChooser
    extends Dialog
    implements BrowserTreeChooser.TreeSelectionListener
{
    private final StoredProcedureBrowser m_spChooser;
    private Label m_lblDescription;



    StoredProcedureChooser( final Component comp, final Adapter adapter, final QEStoredProcModel model )
    {
        super( comp, adapter, Resources.rscQEStoredProcedureBrowser, Resources.rscQEStoredProcedureBrowser );
        // The browser reads the model and builds its initial path while it is being constructed,
        // so the model must already hold its query and current item here.
        this.m_spChooser = new StoredProcedureBrowser( this, model );
        this.m_spChooser.addTreeSelectionListener( this );
    }


    @Override
    protected void initLayout()
    {
        super.initLayout();

        // The label starts as a single space and is then widened. A preferred width of 120 becomes
        // 400, while 520 stays 520, so long remarks have room without the dialog shrinking around
        // an empty label.
        this.m_lblDescription = this.getLabel( Resources.lblDescription );
        this.m_lblDescription.setText( " " );
        final Dimension d = this.m_lblDescription.getPreferredSize();
        d.width = Math.max( 400, d.width );
        this.m_lblDescription.setPreferredSize( d );
    }


    @Override
    public JComponent createCustomControl( final RscDialog dialog )
    {
        // Swaps the tree in for the control with id treStoredProcs; every other id is built by the
        // base dialog.
        switch( dialog.m_nID )
        {
            case Resources.treStoredProcs:
                return this.m_spChooser;

            default:
                return super.createCustomControl( dialog );
        }
    }


    /**
     * Called by the tree on each selection change.
     */
    public void valueChanged( final TreeSelectionEvent e )
    {
        final BrowserTreeChooser.BrowserTreeObject selected = this.m_spChooser.getSelection();
        // An empty selection clears the text. Any selected item that is not a StoredProcItem
        // leaves the previous text in place. Containers return an empty description, so only
        // leaves show a remark.
        if( null == selected )
            this.m_lblDescription.setText( "" );
        else if( selected instanceof StoredProcedureBrowser.StoredProcItem )
        {
            final StoredProcedureBrowser.StoredProcItem item = (StoredProcedureBrowser.StoredProcItem)selected;
            this.m_lblDescription.setText( item.getDescription() );
        }
    }


    /**
     * Commits the selection to the model; throws DialogDataException when no leaf is selected.
     */
    @Override
    public void set()
      throws DialogDataException
    {
        this.m_spChooser.set();
    }


    @Override
    public void doubleClicked( final BrowserTreeChooser bt )
    {
        // A double-click on a catalog, schema or package does nothing here; only a procedure leaf
        // acts like pressing OK.
        if( this.m_spChooser.isLeafNodeSelected() )
            this.okClicked();
    }



    /**
     * Tree model over the database metadata. It shares the model's JdbcQuery and a ConnectionInfo
     * built from that query with all of its inner node classes.
     */
    private static class StoredProcedureBrowser
        extends BrowserTreeChooser
    {
        private QEStoredProcModel     m_model;
        private ConnectionInfo        m_connInfo;
        private JdbcQuery             m_query;
        private final StoredProcedureChooser owner;



        private StoredProcedureBrowser( final StoredProcedureChooser owner, final QEStoredProcModel model )
        {
            this.owner = owner;

            this.m_model = model;
            this.m_query = this.m_model.getJdbcQuery();
            // ConnectionInfo supplies the catalog and schema name lists; procedure rows come from
            // the query's own data source.
            this.m_connInfo = new ConnectionInfo( this.m_query );

            final StoredProcRoot root = new StoredProcRoot();
            // The root is installed before the drill-down below, because every expand and find
            // starts from it.
            super.init( root, false );


            /* Initial selection */
            String catalogName = null;
            // Each name left null skips its level in the drill-down, so the walk stops at the
            // deepest known level.
            String schemaName = null;
            String packageName = null;
            String procName = null;
            String procSignature = null;


            // With an empty model the walk only reaches the default catalog and schema, so no
            // procedure is preselected.
            if( this.m_model.isEmpty() )
            {
                /* Take default catalog / schema */
                catalogName = this.m_model.getDefaultCatalog();
                schemaName = this.m_model.getStrDefaultSchema( catalogName );
            }
            else
            {
                /* Take selected catalog / schema / stored procedure */
                final StoredProcedureItem spi = model.getCurrentStoredProcedureItem();
                if( null == spi )
                {
                    /* Fall back to default catalog / schema */
                    catalogName = model.getDefaultCatalog();
                    // Same fallback as for an empty model, used when the model has content but no
                    // current procedure item.
                    schemaName = this.m_model.getStrDefaultSchema( catalogName );
                }
                else
                {
                    /* Initial values for drill down (no items get created here) */
                    catalogName = StringHelpers.toNullIfPossible( spi.getCatalog() );
                    // toNullIfPossible turns these values into null where it can, so an unset part
                    // does not become a level to search.
                    schemaName = StringHelpers.toNullIfPossible( spi.getSchema() );
                    packageName = StringHelpers.toNullIfPossible( spi.getPackage() );
                    procName = StringHelpers.toNullIfPossible( spi.getRealName() );

                    final StoredProcedureSignatureItem spsi = model.getCurrentStoredProcedureSignatureItem();
                    // The signature is combined with the real name below to build the key for the
                    // leaf search.
                    procSignature = StringHelpers.toNullIfPossible( spsi.getSignature() );
                }
            }

            /* Drill down */
            BrowserTreeObject parent = root;
            // Every level is expanded before find searches its children. The path found so far
            // becomes the parent for the next name; for example, catalog then schema then
            // procedure leaf.
            if( null != catalogName )
            {
                super.expand( parent );
                parent = super.find( parent, catalogName );
            }
            if( null != schemaName )
            {
                super.expand( parent );
                parent = super.find( parent, schemaName );
            }
            if( null != packageName )
            {
                super.expand( parent );
                parent = super.find( parent, packageName );
            }
            if( null != procName )
            {
                super.expand( parent );
                // For a single-signature procedure the leaf's equals accepts any string that
                // starts with its name, so this name-plus-signature key still matches that leaf.
                parent = super.find( parent, procName + " " + procSignature );
            }

            /* Selection */
            super.expand( parent );
            // The deepest node reached is expanded and selected, which also updates the
            // description label through the listener.
            super.select( parent );
        }


        /**
         * True only for a procedure leaf. Catalogs, schemas, packages and the root all return
         * false.
         */
        boolean isLeafNodeSelected()
        {
            return( this.getSelection() instanceof StoredProcedureLeaf );
        }


        /**
         * Copies catalog, schema, name, package and the leaf's own signature into the model. The
         * name written here is getName, while the drill-down searches by getRealName.
         */
        private void set()
          throws DialogDataException
        {
            final BrowserTreeObject selection = this.getSelection();
            if( selection instanceof StoredProcedureLeaf )
            {
                final StoredProcedureLeaf leaf = (StoredProcedureLeaf)selection;
                this.m_model.setCatalog( leaf.m_storedProc.getCatalog() );
                this.m_model.setSchema( leaf.m_storedProc.getSchema() );
                this.m_model.setProc( leaf.m_storedProc.getName() );
                this.m_model.setSignature( leaf.m_signature.getSignature() );
                this.m_model.setPackage( leaf.m_storedProc.getPackage() );
            }
            else
                throw new DialogDataException( this, this.owner.getImplString( 1073742135 ) );
        }


        /**
         * Invisible top node. Its children are the catalogs, then the schemas that have no
         * catalog, then top-level procedures, in that order.
         */
        private class StoredProcRoot
            extends StoredProcItem
        {
            public StoredProcRoot()
            {
                super( "Root" );
            }


            /**
             * Returns the catalogs (if any) for database metadata depending on connection.
             */
            private StoredProcCatalog[] getCatalogs()
              throws SQLException
            {
                // A null catalog list gives an empty array, so the root shows only schemas and
                // procedures.
                final String[] catalogs = StoredProcedureBrowser.this.m_connInfo.getDatabaseCatalogs();
                if( null == catalogs )
                    return new StoredProcCatalog[0];

                final ArrayList newCats = new ArrayList();
                for( int i = 0; i < catalogs.length; i++ )
                {
                    // A catalog is listed if it has schemas. Otherwise it is listed only if a
                    // procedure lookup finds something.
                    final String[] schemas = StoredProcedureBrowser.this.m_connInfo.getDatabaseSchemas( catalogs[ i ] );

                    /* Catalogs without schemas are shown only if they contain procedures */
                    if( null != schemas && 0 < schemas.length )
                    {
                        newCats.add( new StoredProcCatalog( catalogs[ i ] ) );
                    }
                    else
                    {
                        StoredProcItem[] items = StoredProcedureBrowser.this.getProcedures( catalogs[ i ], "" );
                        if(    ( null == items )
                            || ( 0 == items.length ) )
                        {
                            // An empty result with schema "" is retried with a null schema before
                            // the catalog is dropped; for example, a catalog whose procedures come
                            // back only for a null schema pattern still appears.
                            items = StoredProcedureBrowser.this.getProcedures( catalogs[ i ], null );
                        }

                        if(    ( null != items )
                            && ( 0 < items.length ) )
                        {
                            newCats.add( new StoredProcCatalog( catalogs[ i ] ) );
                        }
                    }
                }

                return (StoredProcCatalog[])newCats.toArray( new StoredProcCatalog[ newCats.size() ] );
            }


            /**
             * Returns the schemas (if any) for database metadata depending on connection.
             */
            private StoredProcSchema[] getSchemas()
              throws SQLException
            {
                // Catalog "" asks for schemas outside any catalog. Each one becomes a schema node
                // with a null catalog.
                final String[] schemas = StoredProcedureBrowser.this.m_connInfo.getDatabaseSchemas( "" );
                final StoredProcSchema[] arrSchemas = new StoredProcSchema[ null == schemas ? 0 : schemas.length ];
                for( int i = 0; i < arrSchemas.length; i++ )
                    arrSchemas[ i ] = new StoredProcSchema( null, schemas[ i ] );

                return arrSchemas;
            }


            private StoredProcItem[] getProcedures()
              throws SQLException
            {
                if( StoredProcedureBrowser.this.m_query.isOracle() )
                {
                    // With Oracle the root lists no procedures directly; they are reached through
                    // catalog or schema nodes.
                    return new StoredProcedureLeaf[ 0 ]; // No top-level procedures for Oracle
                }
                // Passing "" for both parts asks for procedures that have no catalog and no
                // schema. The shared getProcedures retries with a null catalog when this finds
                // nothing.
                return StoredProcedureBrowser.this.getProcedures( "", "" );
            }


            @Override
            protected BrowserTreeObject[] getChildren()
              throws SQLException
            {
                final StoredProcCatalog catalogs[] = this.getCatalogs();
                final StoredProcSchema[] schemas   = this.getSchemas();
                final StoredProcItem[]   procs     = this.getProcedures();
                // The combined array is sized exactly. Each arraycopy starts where the previous
                // group ends; for example, 2 catalogs, 3 schemas and 1 procedure fill slots 0–1,
                // 2–4 and 5.
                final BrowserTreeObject[] superset = new BrowserTreeObject[ catalogs.length + schemas.length + procs.length ];

                System.arraycopy( catalogs, 0, superset, 0, catalogs.length );
                System.arraycopy( schemas, 0, superset, catalogs.length, schemas.length );
                System.arraycopy( procs, 0, superset, catalogs.length + schemas.length, procs.length );

                return superset;
            }
        }



        /**
         * Base node that stores its display name. Its description is empty; only leaves override
         * it.
         */
        private class StoredProcItem
            extends BrowserTreeObject
        {
            protected String  m_strName;


            protected StoredProcItem( final String name )
            {
                this.m_strName = name;
            }

            @Override
            protected String getDisplayString()
            {
                return this.m_strName;
            }

            protected String getDescription()
            {
                return "";
            }
        }


        private class StoredProcCatalog
            extends StoredProcItem
        {
            protected StoredProcCatalog( final String name )
            {
                super ( name );
            }


            /**
             * Schemas inside this catalog. Each schema node keeps the catalog name so its
             * procedure lookup is scoped to both.
             */
            private StoredProcSchema[] getSchemas()
              throws SQLException
            {
                final String[] schemas = StoredProcedureBrowser.this.m_connInfo.getDatabaseSchemas( super.m_strName );
                final StoredProcSchema[] arrSchemas = new StoredProcSchema[ null == schemas ? 0 : schemas.length ];
                for( int i = 0; i < arrSchemas.length; i++ )
                    arrSchemas[ i ] = new StoredProcSchema( super.m_strName, schemas[ i ] );

                return arrSchemas;
            }


            private StoredProcItem[] getProcedures()
              throws SQLException
            {
                return StoredProcedureBrowser.this.getProcedures( super.m_strName, "" );
            }


            /**
             * Schemas come first, then procedures with schema "". When the catalog has neither,
             * procedures are fetched again with a null schema, which matches the test getCatalogs
             * used to decide that this catalog is listed.
             */
            @Override
            protected BrowserTreeObject[] getChildren()
              throws SQLException
            {
                final StoredProcSchema[] schemas = this.getSchemas();
                StoredProcItem[] procs           = this.getProcedures();
                if( ( 0 == schemas.length ) && ( 0 == procs.length ) )
                    procs = StoredProcedureBrowser.this.getProcedures( super.m_strName, null );
                final BrowserTreeObject[] superset = new BrowserTreeObject[ schemas.length + procs.length ];
                System.arraycopy( schemas, 0, superset, 0, schemas.length );
                System.arraycopy( procs, 0, superset, schemas.length, procs.length );
                return superset;
            }
        }



        /**
         * Leaf-level container. Its children are the procedures for the stored catalog and schema
         * pair; the catalog is null for schemas listed at the root.
         */
        private class StoredProcSchema
            extends StoredProcItem
        {
            final String m_strCatalog;


            protected StoredProcSchema( final String catalog, final String schema )
            {
                super( schema );
                this.m_strCatalog = catalog;
            }


            private StoredProcItem[] getProcedures()
              throws SQLException
            {
                return StoredProcedureBrowser.this.getProcedures( this.m_strCatalog, super.m_strName );
            }


            @Override
            protected BrowserTreeObject[] getChildren()
              throws SQLException
            {
                return this.getProcedures();
            }
        }


        /**
         * The procedures List contains only unique Procedures and "other" objects, e.g.
         * procedures with the same name but different Signatures (probably different parameters
         * with function overloading) are contained by the StoredProcedureItem. Note: one
         * StoredProcedureItem does NOT necessarily mean one procedure; see StoredProcedureLeaf for
         * on UI count (one Leaf means really one procedure).
         *
         * @param arrProcs    The List to check
         * @param proc        The procedure to seek
         *
         * @return
         *    true  : The List contains the procedure
         *    false : Does not exist in List
         */
        private boolean hasStoredProcdure( final ArrayList arrProcs, final StoredProcedureItem proc )
        {
            // Linear scan using StoredProcedureItem.equals. Overloads that equals treats as one
            // item are kept once, and their signatures live in that item.
            for( int i = arrProcs.size() - 1; i >= 0; i-- )
            {
                final StoredProcedureItem sp = (StoredProcedureItem)arrProcs.get( i );
                if( proc.equals( sp ) )
                    return true;
            }

            return false;
        }


        /**
         * @see java.sql.DatabaseMetaData#getProcedures(String, String, String)
         */
        private StoredProcedureItem[] getStoredProcedures( final String catalog, final String schema )
          throws SQLException
        {
            // Returns an empty array, rather than null, when the data source, connection or
            // metadata is null, so callers can read length directly.
            final ArrayList arrProcs = new ArrayList();

            JDBC              jdbc    = null;
            WrappedConnection meta    = null;
            ResultSet         results = null;

            try
            {
                final StringArray orclCats;
                // Only for Oracle is the catalog list loaded and passed to every item built from a
                // row; for other databases the items get null.
                if( this.m_query.isOracle() )
                    orclCats = new StringArray( this.m_connInfo.getDatabaseCatalogs(), true, true, false );
                else
                    orclCats = null;



                jdbc = (JDBC)this.m_query.getDataSource();
                if( null == jdbc )
                    return new StoredProcedureItem[ 0 ];

                meta = jdbc.getConnection();
                if( null == meta )
                    return new StoredProcedureItem[ 0 ];

                final DatabaseMetaData metaData = meta.getMetaData();
                if( null == metaData )
                    return new StoredProcedureItem[ 0 ];

                // "%" matches every procedure name within the given catalog and schema pattern.
                results = metaData.getProcedures( catalog, schema, "%" );
                while( ( null != results ) && results.next() )
                {
                    // Each item is built from the current result row, so it must be created before
                    // next() moves the cursor.
                    final StoredProcedureItem item = new StoredProcedureItem(results, this.m_model, orclCats, catalog );

                    /* Skip duplicates */
                    if( ! hasStoredProcdure( arrProcs, item ) )
                        arrProcs.add( item );
                }
                // Closing here and setting the field to null keeps the finally block from closing
                // the result set twice. The finally block still closes it on an exception and
                // always closes the connection, ignoring errors from either close.
                if( null != results )
                {
                    results.close();
                    results = null;
                }
            }
            finally
            {
                if( null != results )
                    try{ results.close(); }     catch( final Exception ex ) {}
                if( null != meta )
                    try{ meta.close(); }        catch( final Exception ex ) {}
            }

            return (StoredProcedureItem[])arrProcs.toArray( new StoredProcedureItem[ arrProcs.size() ] );
        }


        /**
         * Finds the package node for packageName in arrProcs or appends a new one, so every
         * procedure of one package ends up under a single node. Null or empty names return null,
         * which means a top-level procedure.
         */
        private StoredProcedurePackage getPackage( final ArrayList arrProcs, final String packageName )
        {
            if( StringHelpers.isNullOrEmpty( packageName ) )
                return null;

            final int size = arrProcs.size();
            for( int i = size - 1; i >= 0; i-- )
            {
                final StoredProcItem spi = (StoredProcItem)arrProcs.get( i );
                // Only package nodes are candidates, so a leaf whose equals also accepts a String
                // cannot be returned here.
                if( ( spi instanceof StoredProcedurePackage ) && spi.equals( packageName ) )
                    return (StoredProcedurePackage)spi;
            }

            final StoredProcedurePackage spp = new StoredProcedurePackage( packageName );
            arrProcs.add( spp );
            return spp;
        }


        /**
         * Returns the procedures (if any) for database metadata depending on connection.
         */
        private StoredProcItem[] getProcedures( final String catalog, final String schema )
          throws SQLException
        {
            // One metadata query for the given catalog and schema, with duplicates removed.
            StoredProcedureItem[] arrStoredProcedures = this.getStoredProcedures( catalog, schema );

            if(    ( null == arrStoredProcedures )
                || ( 1 > arrStoredProcedures.length ) )
            {
                // Only an empty-string catalog is retried, as null. A null or named catalog with
                // no results stays empty.
                if ( null != catalog && 0 == catalog.length() )
                {
                    // Retry with a null catalog
                    arrStoredProcedures = this.getStoredProcedures( null, schema );
                }
            }

            /* Turn Procedures with multiple Signatures into multiple Leafs */
            final ArrayList arrItems = new ArrayList();
            // Flattens procedures into tree items. A top-level procedure with 3 signatures adds 3
            // leaves. A packaged procedure adds no leaf here; its leaves go into its package node,
            // which is added to the list once.
            for( int i = 0; i < arrStoredProcedures.length; i++ )
            {
                final StoredProcedureItem spi = arrStoredProcedures[ i ];
                final StoredProcedurePackage spp = this.getPackage( arrItems, spi.getPackage() );

                if( null == spp ) /* Top-level: no package */
                {
                    final int cntSig = spi.getSignatureCount();
                    for( int j = 0; j < cntSig; j++ )
                        arrItems.add( new StoredProcedureLeaf( spi, spi.getSignature( j ) ) );
                }
                else /* In package: leaves go into the package */
                {
                    spp.addProcedure( spi );
                }
            }

            return (StoredProcItem[])arrItems.toArray( new StoredProcItem[ arrItems.size() ] );
        }


        /**
         * Container that holds the leaves of every procedure sharing one package name. Its
         * children are built in memory from leaves added by getProcedures, not by a new query.
         */
        private class StoredProcedurePackage
            extends StoredProcItem
        {
            private ArrayList m_arrProcs;

            /**
             * Create a new Package, encapsulating possibly multiple Procedures.
             *
             * @param name    The Package name
             */
            StoredProcedurePackage( final String name )
            {
                super( name );

                this.m_arrProcs = new ArrayList();
            };


            private void addProcedure( final StoredProcedureItem item )
            {
                // Adds one leaf per signature, in signature order.
                final int cntSig = item.getSignatureCount();
                for( int i = 0; i < cntSig; i++ )
                    this.m_arrProcs.add( new StoredProcedureLeaf( item, item.getSignature( i ) ) );
            }


            @Override
            protected BrowserTreeObject[] getChildren()
              throws SQLException
            {
                // Returns the collected leaves in insertion order, so overloads of one procedure
                // stay next to each other.
                return (BrowserTreeObject[])this.m_arrProcs.toArray( new BrowserTreeObject[ this.m_arrProcs.size() ] );
            }
        }



        /**
         * One selectable entry: a procedure paired with exactly one of its signatures.
         */
        private class StoredProcedureLeaf
            extends StoredProcItem
        {
            private final StoredProcedureItem          m_storedProc;
            private final StoredProcedureSignatureItem m_signature;
            private final String                       m_strDisplay;


            /**
             * Creates a new leaf (procedure) with the specified database signature.
             *
             * @param storedProc      The Stored Procedure.
             * @param signature       The Signature of the Stored Procedure (could be of a multi-signature (multiple procedure signatures on one procedure name) one; if
             *                        just one signature, name matches procedure name). This ends up in a Leaf for the Chooser.
             */
            StoredProcedureLeaf( final StoredProcedureItem storedProc, final StoredProcedureSignatureItem signature )
            {
                // The base name is getName, used by the inherited equals and by set. The display
                // text uses getRealName.
                super( storedProc.getName() );

                this.m_storedProc = storedProc;
                this.m_signature = signature;

                /* Complete display string for Chooser */
                String name = storedProc.getRealName();
                // The signature is added only when a procedure has more than one. For example, a
                // procedure with two signatures shows as its real name, a space and that leaf's
                // signature, while a single-signature procedure shows its bare real name.
                if( 1 < storedProc.getSignatureCount() )
                {
                    /* Multi Signature, add signature */
                    name += " " + signature.getSignature();
                }
                this.m_strDisplay = name;
            }


            @Override
            protected String getDisplayString()
            {
                return this.m_strDisplay;
            }


            @Override
            protected boolean isLeaf()
            {
                return true;
            }


            @Override
            protected String getDescription()
            {
                return this.m_storedProc.getRemark();
            }


            @Override
            public boolean equals( final Object obj )
            {
                // String matching, used by find, accepts any string that starts with getName, but
                // only for procedures with at most one signature. Overloaded leaves therefore
                // match only through the inherited equals.
                if( super.equals( obj ) )
                    return true;
                else if( obj instanceof String )
                    return ( (String)obj ).startsWith( this.m_storedProc.getName() )
                           && ( 1 >= this.m_storedProc.getSignatureCount() );
                else
                  return false;
            }

        }
    }
}
