package com.f1j.ui;

/**
 * An editable text component: the text, its selection and caret, clipboard actions and the
 * listeners told of changes.
 */
public interface TextArea extends Component {
    public char charAt(int index);

    public int indexOf(char c);

    public String getText();

    /** Sets the text without telling the listeners. */
    public void setCheckedText(String t);

    public int getSelectionStart();

    public int getSelectionEnd();

    public String getSelectedText();

    /**
     * Selects the characters from index iStart up to iEnd.
     */
    public void select(int iStart, int iEnd);

    public void setCaretPosition(int c);

    public void replaceSelection(String s);

    public void insert(int index, String s);

    /**
     * Removes length characters starting at index.
     */
    public void remove(int index, int length);

    public void cut(Object data);

    public void copy(Object data);

    public void paste(Object data);

    public void setScale(int s);

    public void setWantsMouseEvents(boolean w);

    public boolean wantsMouseEvents();

    /**
     * Listeners are told through update of every change except those made by setCheckedText.
     */
    public void addListener(TextAreaListener t);

    public void removeListener(TextAreaListener t);
}
