/*
 * Keeps an ordered list of Rule objects for a pivot range, where position decides precedence.
 * Rules are added, replaced, pruned and moved by index. LastRelevantEvaluator scans from the end,
 * so the most recently placed matching rule wins. The add method first drops any existing rule the
 * new one supersedes. The gc and removeAllRules methods drop unused or field/item-matching rules.
 * After reading, finishRead passes through to each rule.
 */
package com.f1j.ss.pivot;

import com.obvivio.util.Collections;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;

import java.util.Iterator;

/**
 * 
 * The RulesEngine object stores the rules that PivotGrid builds so that when
 * the user changes the settings of the cube, the PivotGrid is able to preserve
 * calculations.
 * 
 * @see PivotRangeImpl
 */
public class RulesEngine extends SharedObj {

    private final Rule.Array m_rules;

    /**
     * Constructor. Creates a Rules engine object.
     */
    protected RulesEngine()
    {
        m_rules = new Rule.Array();
    }

    protected void add(Rule rule) {
        // Walks downward so that deleting index i never shifts an index the loop has yet to visit;
        // the same pattern is used in gc and removeAllRules.
        for (int i = m_rules.getSize(); i-- > 0; ) {
            if (rule.supersedes(m_rules.get(i))) {
                m_rules.delete(i, 1);
            }
        }
        m_rules.add(rule);
    }

    /**
     * Appends without the supersedes check, so every existing rule is kept.
     */
    void addDirect(Rule rule) {
        m_rules.add(rule);
    }

    /**
     * This method clears all rules.
     */
    public void clear() {
        super.clear();
        m_rules.clear();
    }

    void gc() {
        for (int i = getCount(); i-- > 0; ) {
            if (getRule(i).isUnused()) {
                m_rules.delete(i, 1);
            }
        }
    }

    int getCount() {
        return m_rules.getSize();
    }

    Rule getRule(int i) {
        return m_rules.get(i);
    }

    protected Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new RulesEngine();
    }

    void remove(Rule rule) {
        for (int i = m_rules.getSize(); i-- > 0; ) {
            if (m_rules.get(i) == rule) {
                m_rules.delete(i, 1);
                return;
            }
        }
    }

    protected void sharedCopy(Const copy, CopyInfo copyInfo) {
        RulesEngine source = (RulesEngine) copy;
        m_rules.copy(source.m_rules, copyInfo);
    }

    /**
     * Only the highest-index matching rule is overwritten in place, keeping its position. If none
     * matches, nothing changes and the new rule is not added.
     */
    protected void replace(Rule rule) throws DataConflictException {
        for (int i = getCount(); i-- > 0; ) {
            if (getRule(i).matchesRule(rule)) {
                m_rules.setObject(i, rule);
                break;
            }
        }
    }

    protected void removeAllRules(final AbstractField field,
            final AbstractItem item) {
        for (int i = getCount(); i-- > 0; ) {
            if (getRule(i).anyMatch(field, item)) {
                m_rules.delete(i, 1);
            }
        }
    }

    /**
     * Filters lazily over the live rule list. A rule whose getField throws SelectionException
     * because its filters name more than one field is skipped. Passing null selects rules that
     * resolve to no field.
     */
    protected Iterator iterator(final AbstractField field) {
        return Collections.select(m_rules.iterator(),
                new Collections.Selector() {
                    public boolean select(Object o) {
                        try {
                            return ((Rule) o).getField() == field;
                        } catch (SelectionException e) {
                            return false;
                        }
                    }
                });

    }

    protected void move(int src, int dst) {
        // The rule is captured before the move so it can be written at dst afterwards, whatever
        // the shift leaves there.
        Rule rule = m_rules.get(src);
        m_rules.move(dst, src, 1);
        m_rules.setObject(dst, rule);
    }

    protected void finishRead() {
        for (int i = getCount(); i-- > 0; ) {
            m_rules.get(i).finishRead();
        }
    }

    /**
     * Inner class to determine which rule should take precedence when any
     * number of rules can be applied to a pivot range.
     * 
     */
    final class LastRelevantEvaluator extends Obj {

        private PivotRangeImpl m_pivotRange;

        LastRelevantEvaluator(PivotRangeImpl pivotRange) {
            m_pivotRange = pivotRange;
        }

        Rule getForLineItems(int row, int col) {
            // Newest-first scan: a later rule overrides an earlier one for the same cell, and null
            // means no rule applies.
            for (int i = RulesEngine.this.getCount(); i-- > 0; ) {
                Rule rule = RulesEngine.this.getRule(i);
                if (rule.appliesToLineItems(m_pivotRange, row, col))
                    return rule;
            }
            return null;
        }

        Rule getForRule(Rule rule) {
            for (int i = RulesEngine.this.getCount(); i-- > 0; ) {
                Rule r = RulesEngine.this.getRule(i);
                if (r.matchesRule(rule))
                    return r;
            }
            return null;
        }

        boolean meetsCriteria(RCArea area, LineItem.Record record, int row) {
            int i;
            // True if any rule passes all of its filters. A rule with zero filters passes
            // trivially, so its presence makes this true.
            for (i = 0; i < RulesEngine.this.getCount(); ++i)
                if (RulesEngine.this.getRule(i).meetsCriteria(area, record, row))
                    break;
            return i != RulesEngine.this.getCount();
        }

    };
}
