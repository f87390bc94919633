/*
 * Refreshes the descriptions of CodeEditorBookmarks after their documents are edited. The
 * constructor registers an editor listener that attaches one shared DocumentL to each opened
 * CodeEditor's document and records that document's change id. Any edit restarts a single-shot
 * one-second Swing timer, so a burst of typing leads to one pass. That pass walks the open
 * CodeEditors; where a buffer's change id differs from the recorded one, it redescribes that
 * file's bookmarks and stores the new id. BookmarkTracker also calls updateDescription directly
 * when it places a gutter mark.
 */
package oracle.ide.ceditor.bookmarks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkEvent;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.OffsetDescriptionProvider;

/**
 * Listens for changes to the document so that the bookmarks in the document
 * update their descriptions accordingly.
 */
final class BookmarkDescriptionUpdater {
    
    /**
     * One listener and one timer serve all open documents, so an edit in any editor delays the
     * pass for every editor.
     */
    private DocumentL documentL = new DocumentL();

    /**
     * Keeps track of each CodeEditor's BasicDocument change id.
     */
    private Map<CodeEditor, Integer> editorChangeIdMap = 
        new HashMap<CodeEditor, Integer>();
    
    /**
     * Only editors opened after this constructor runs get a listener and a recorded id; editors
     * that are already open are not visited.
     */
    BookmarkDescriptionUpdater() {
        EditorManager.getEditorManager().addEditorListener(new EditorListener() {
            public void editorActivated(Editor editor) {
            }
            public void editorDeactivated(Editor editor) {
            }
            public void editorClosed(Editor editor) {
                if (editor instanceof CodeEditor) {
                    CodeEditor codeEditor = (CodeEditor) editor;
                    // The pane and document are checked for null before the listener is detached.
                    // Removing the map entry makes updateBookmarks skip this editor, because it
                    // has no previous id.
                    if (codeEditor.getFocusedEditorPane() != null && 
                        codeEditor.getFocusedEditorPane().getDocument() != null) {
                        codeEditor
                                .getFocusedEditorPane()
                                .getDocument()
                                .removeDocumentListener(documentL);
                    }
                    editorChangeIdMap.remove(codeEditor);
                }
            }
            public void editorOpened(Editor editor) {
                if (editor instanceof CodeEditor) {
                    CodeEditor codeEditor = (CodeEditor) editor;
                    codeEditor
                            .getFocusedEditorPane()
                            .getDocument()
                            .addDocumentListener(documentL);                    
                    // The id is recorded at open time, so the first timer pass redescribes only
                    // when the text changed afterwards.
                    editorChangeIdMap.put(codeEditor, getChangeId(codeEditor));
                }
            }
        });
    }

    /**
     * Documents that are not a BasicDocument get -1, which never changes, so such editors are
     * never redescribed.
     */
    private int getChangeId(CodeEditor codeEditor) {
        Document document = codeEditor.getFocusedEditorPane().getDocument();
        if (document instanceof BasicDocument) {
            int changeId = 
                ((BasicDocument) document).getTextBuffer().getChangeId();
            return changeId;
        } else {
            return -1; 
        }
    }
 
    private class DocumentL implements DocumentListener, ActionListener {

        /**
         * The Swing Timer fires actionPerformed on the event dispatch thread after 1000 ms. Each
         * edit restarts it, so edits at 0, 400 and 900 ms give one update at about 1900 ms.
         */
        private Timer timer = new Timer(1000, this);
        
        private DocumentL() {
            timer.setRepeats(false);
        }
            
        @Override
        public void insertUpdate(DocumentEvent e) { 
            scheduleUpdate(); 
        }
        @Override
        public void removeUpdate(DocumentEvent e) { 
            scheduleUpdate(); 
        }
        @Override
        public void changedUpdate(DocumentEvent e) { 
            scheduleUpdate(); 
        }

        private void scheduleUpdate() {
            timer.restart();  
        }
        
        @Override
        public void actionPerformed(ActionEvent e) { 
            updateBookmarks(); 
        }
    }
    
    private void updateBookmarks() {
        for (CodeEditor editor : getCodeEditors()) {
            BasicEditorPane editorPane = editor.getFocusedEditorPane();
            if (editorPane == null) {
                continue;
            }
            Document document = editorPane.getDocument();
            int changeId = getChangeId(editor);
            Integer prevChangeId = editorChangeIdMap.get(editor);
            // Editors with no recorded id are skipped, and so are editors whose buffer has not
            // changed since the last recorded id.
            if (prevChangeId != null && changeId != prevChangeId.intValue()) {
                for (Bookmark bookmark : BookmarkManager.getBookmarkManager().getAllBookmarks()) {
                    if (bookmark instanceof CodeEditorBookmark) {
                        CodeEditorBookmark editorBookmark = (CodeEditorBookmark) bookmark;
                        // Bookmarks are matched by the editor node's URL, so every bookmark in the
                        // file is redescribed, not only the ones near the edit.
                        if (editor.getContext().getNode().getURL().equals(editorBookmark.getURL())) {
                            updateDescription(document, editorBookmark);
                        }
                    }
                }
                // Storing the new id stops the same change from being processed again on the next
                // timer firing.
                editorChangeIdMap.put(editor, changeId);
            }
        }
    }
    
    /**
     * Builds the description from the file name and the bookmark line, adding the language's
     * description of that line when the provider gives one, then fires an UPDATE event. It does
     * nothing unless the document is a BasicDocument with AbstractLanguageSupport, the line lies
     * inside the document and a provider exists.
     */
    static void updateDescription(Document document,
                                          CodeEditorBookmark bookmark) {
        if (document instanceof BasicDocument) {
            BasicDocument bDoc = (BasicDocument) document;
            LanguageSupport ls = bDoc.getLanguageSupport();
            if (ls instanceof AbstractLanguageSupport) {
                AbstractLanguageSupport lsCast = (AbstractLanguageSupport) ls;
                OffsetDescriptionProvider odp = 
                    lsCast.getOffsetDescriptionProvider();
                int line = bookmark.getLine();
                
                if (line >= 0 && line < bDoc.getLineCount()) {
                    // Probes one before the line's end offset, but never before the line start. A
                    // line from 40 to 52 gives max(40, 51) = 51; a line with start and end both 40
                    // gives 40.
                    int offset = 
                        Math.max(bDoc.getLineStartOffset(line), bDoc.getLineEndOffset(line) - 1);
                    if (odp != null) {
                        String extraDescription =
                                odp.getDescription(bDoc.getTextBuffer(), offset);
                        // Without extra text the BASIC pattern is used. Both patterns receive the
                        // file name and the bookmark's line value.
                        if (extraDescription == null) {
                            bookmark.setDescription(
                                Bookmarks.format("BOOKMARK_DESCRIPTION_FORMAT_BASIC",
                                                 URLFileSystem.getFileName(bookmark.getURL()),
                                                 bookmark.getLine()));
                        } else {
                            bookmark.setDescription(
                                Bookmarks.format("BOOKMARK_DESCRIPTION_FORMAT_EXTRA",
                                                 URLFileSystem.getFileName(bookmark.getURL()), 
                                                 bookmark.getLine(), 
                                                 extraDescription));
                        }
                        // The event is fired even if the text is unchanged; BookmarkTracker
                        // handles UPDATE by refreshing the gutter icons.
                        BookmarkManager.getBookmarkManager()
                            .fireBookmarkEvent(new BookmarkEvent(BookmarkEvent.Type.UPDATE, 
                            bookmark));
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh list of the CodeEditors among all open editors.
     */
    private List<CodeEditor> getCodeEditors() {
        List<CodeEditor> editors = new ArrayList<CodeEditor>();
        for (Editor editor : EditorManager.getEditorManager().getAllEditors()) {
            if (editor instanceof CodeEditor) {
                editors.add((CodeEditor)editor);
            }
        }
        return editors;
    }
}
