/*
 * Orders NoteMap entries by the string form of their dates, greatest first.
 */
package com.taldevo.nimbusnote.utils.comparators;

import com.taldevo.nimbusnote.utils.NoteMap;

import java.util.Comparator;

public class NoteMapListItemSort91Comparator implements Comparator<NoteMap>
{

    @Override
    public int compare( NoteMap lhs, NoteMap rhs )
    {
        // Example: dates "2" and "1" compare to 1, which is negated to -1, so lhs sorts first.
        return String.valueOf( lhs.getDate() ).compareTo( String.valueOf( rhs.getDate() ) ) * -1;// swap values to change sort order
                                                                                                // 1 or -1
    }

}
