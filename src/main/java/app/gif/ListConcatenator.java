/*
 * Kotlin two-argument function that joins two lists into a new ArrayList, with the first
 * argument's elements followed by the second's, and leaves both inputs unchanged.
 */
package app.gif;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class ListConcatenator implements Function2<Object, Object, Object>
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
