package net.tekinfo.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tekinfo.object.Unit;

/**
 * Stand-in for the TekInfo platform class OpUtility:
 * helpers of the object operations on the fields (units) of a command.
 */
public class OpUtility {

    /**
     * The units without those whose name is listed.
     * @param units
     * @param names may be null
     * @return a new array (the given one when nothing is listed)
     */
    public static Unit[] RemoveInvalidUnits(Unit[] units, String[] names) {
        if (units == null || names == null || names.length == 0) return units;
        Set<String> invalid = new HashSet<String>(Arrays.asList(names));
        List<Unit> valid = new ArrayList<Unit>();
        for (Unit unit : units) {
            if (unit != null && !invalid.contains(unit.getName())) valid.add(unit);
        }
        return valid.toArray(new Unit[valid.size()]);
    }

    /**
     * The units without those whose name is listed.
     * @param units
     * @param names may be null
     * @return
     */
    public static Unit[] RemoveInvalidUnits(Unit[] units, List<String> names) {
        if (names == null) return units;
        return RemoveInvalidUnits(units, names.toArray(new String[names.size()]));
    }

    /**
     * Makes the listed units read-only.
     * @param units
     * @param names may be null
     * @return the same units
     */
    public static Unit[] NotEditingInvalidUnits(Unit[] units, String[] names) {
        if (units == null || names == null || names.length == 0) return units;
        Set<String> invalid = new HashSet<String>(Arrays.asList(names));
        for (Unit unit : units) {
            if (unit != null && invalid.contains(unit.getName())) unit.setEditable(false);
        }
        return units;
    }
}
