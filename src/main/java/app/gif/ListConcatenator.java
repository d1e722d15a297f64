package app.gif;

import java.util.ArrayList;
import java.util.List;

import lambdas.BinaryFunction;

/**
 * Joins two lists into a new list, first then second, and leaves both inputs unchanged. A null
 * argument throws.
 */
public final class ListConcatenator implements BinaryFunction
{
    @Override
    public final Object invoke(Object obj, Object other)
    {
        List list = (List) obj;
        List otherList = (List) other;
        ArrayList arrayList = new ArrayList(otherList.size() + list.size());
        arrayList.addAll(list);
        arrayList.addAll(otherList);
        return arrayList;
    }
}
