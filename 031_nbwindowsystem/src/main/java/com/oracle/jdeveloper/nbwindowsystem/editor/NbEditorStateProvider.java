package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.util.Iterator;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.appstate.ApplicationStateProvider;
import oracle.ide.editor.EditorManager;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.HashStructureStructuredPropertyAccess;
import oracle.javatools.data.HashStructure;

import org.openide.windows.TopComponent;

/**
 * Used by the Application State feature to save/restore
 * the open editors.
 */
public class NbEditorStateProvider implements ApplicationStateProvider
{
    /**
     * Ensures the lazy loading of all the tab groups in the NB window system,
     * then saves the layout of every open editor container.
     * @param data the structure the layout is saved to
     */
    public void saveState( HashStructure data )
    {
        //force the creation of all the tab groups in nb window system
       for (TopComponent tc: TopComponent.getRegistry().getOpened())
       {
           // Containers that have not been shown yet have no editor. Loading their tab group first
           // lets saveLayout write them as well.
           if (tc instanceof NbEditorContainer)
           {
               NbEditorContainer ec = (NbEditorContainer) tc;
               if (ec.getEditor() == null)
                   ec.loadTabGroup();
           }
       }
       
       // Every container writes into the same structure through its own adapter.
       for (TopComponent tc: TopComponent.getRegistry().getOpened())
       {
           if (tc instanceof NbEditorContainer)                    
               ((NbEditorContainer)tc).saveLayout(adapt(data), true);
       }
    }

    public void restoreState( HashStructure data )
    {
        // With null data the open editors are left untouched.
        if (data != null)
        {
            //close all the opened editors in the tabbed pane group and reinstate the editors
            closeAllDocuments();
            // Each child node describes one editor to reopen. Entries whose context or node cannot
            // be loaded are skipped.
            StructuredPropertyAccess spa = adapt(data);
            spa.getName();
            for (Iterator iter = spa.getChildNodes();iter.hasNext();)
            {
                StructuredPropertyAccess childSpa = (StructuredPropertyAccess) iter.next();
                final Context context;
                context = EditorUtil.loadContext(childSpa);
                if (context != null && context.getNode()!= null)
                {
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            EditorManager.getEditorManager().openDefaultEditorInFrame(context);
                        }
                    };
                    // Opening is deferred to the event thread, so it runs after the closes above.
                    // The queued opens keep the saved order.
                    SwingUtilities.invokeLater(r);
                }
            }
        }
    }
    private StructuredPropertyAccess adapt(HashStructure hs)
    {
        return new HashStructureStructuredPropertyAccess(hs);
    }
    private void closeAllDocuments()
    {
        for (TopComponent tc: TopComponent.getRegistry().getOpened())
        {
            if (tc instanceof NbEditorContainer)
                tc.close();
        }
    }
}
