/*
 * Keeps ids and values as two parallel lists, so the id at a given index belongs to the value at
 * the same index. add is the only method that appends, and it appends to both lists. getIds and
 * getValues return the internal lists themselves, so adding or removing through them breaks the
 * pairing.
 */
package com.nornera.android.core.private_;

import java.util.ArrayList;
import java.util.List;

public class IdValueList<E>
{

    private ArrayList<Long> ids;

    private ArrayList<E> values;

    public IdValueList()
    {
        this.ids = new ArrayList<>();
        this.values = new ArrayList<>();
    }

    public void add(long id, E value)
    {
        this.ids.add(id);
        this.values.add(value);
    }

    public long getId(int index)
    {
        return ids.get(index);
    }

    public E getValue(int index)
    {
        return values.get(index);
    }

    /**
     * Looks up the first value equal to the argument and returns its id, or -1 when no value
     * matches.
     */
    long getIdForValue(E value)
    {
        int idx = values.indexOf(value);
        if(idx > -1)
        {
            return ids.get(idx);
        }
        return -1;
    }

    public List<Long> getIds()
    {
        return ids;
    }

    public List<E> getValues()
    {
        return values;
    }

    public int size()
    {
        return ids.size();
    }

    public boolean isEmpty()
    {
        return (this.ids.size() == 0);
    }

    @Override
    public String toString()
    {
        return "IdAndValueList{" +
                "mIdList=" + ids +
                ", mValueList=" + values +
                '}';
    }

}
