/*
 * Orders SubstanceName objects by the length of their names, shortest first. Names of equal length
 * compare as equal, so their relative order depends on the sort used.
 */
package com.lantevik.chemistry;

import java.util.Comparator;

public class LengthComparator implements Comparator<SubstanceName> {
    @Override
    public int compare(SubstanceName s1, SubstanceName s2) {
        String x = s1.getName();
        String y = s2.getName();

        if (x.length() < y.length())
            return -1;
        else if (x.length() > y.length())
            return 1;
        else
            return 0;
    }
}
