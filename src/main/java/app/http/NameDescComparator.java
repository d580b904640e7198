/*
 * Orders Session objects by descending getStart() by swapping the operands of compareTo. A
 * non-Session argument makes the cast throw.
 */
package app.http;

import app.model.Session;

import java.util.Comparator;

public final class NameDescComparator implements Comparator
{

    public NameDescComparator()
    {
    }

    @Override
    public final int compare(Object o, Object o1)
    {
        Session s = (Session) o;
        Session s2 = (Session) o1;
        return s2.getStart().compareTo(s.getStart());
    }
}
