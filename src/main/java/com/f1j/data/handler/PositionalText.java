package com.f1j.data.handler;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * A handler of text whose columns start at fixed positions of each line.
 */
public class PositionalText extends Text {
    /** One column starting at the start of the line. */
    public static final int[] DEFAULT_POSITIONS_ARRAY = {0};

    /**
     * The shared default is never changed in place, because the getter and setter copy arrays.
     */
    private int[] m_positions = DEFAULT_POSITIONS_ARRAY;

    public PositionalText() {
        super(kPositionalText);
    }

    protected PositionalText(PositionalText src, CopyInfo info) {
        super(src, info);
    }

    public void copy(Const src, CopyInfo info) {
        super.copy(src, info);
        // Cloned, so copies never share their positions.
        m_positions = ((PositionalText) src).m_positions.clone();
    }

    /** The positions, counted from 0, where the columns start. */
    public int[] getDataPositions() {
        // A copy, so changing it does not change the handler.
        return m_positions.clone();
    }

    public void setDataPositions(int[] positions) {
        // Null gives the default, a single column starting at 0.
        m_positions = positions == null ? DEFAULT_POSITIONS_ARRAY : positions.clone();
    }
}
