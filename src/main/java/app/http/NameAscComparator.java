/*
 * Orders Session objects by ascending getStart(), using its compareTo. A non-Session argument
 * makes the cast throw.
 */
package app.http;

import app.model.Session;

import java.util.Comparator;

public final class NameAscComparator implements Comparator
{

    public NameAscComparator()
    {
    }

    @Override
    public final int compare(Object o, Object o1)
    {
        Session s = (Session) o;
        Session s2 = (Session) o1;
        return s.getStart().compareTo(s2.getStart());
    }
}
