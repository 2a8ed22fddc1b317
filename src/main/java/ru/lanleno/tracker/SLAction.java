/*
 * Models one tracked action: a name with an optional price, order id and apid, plus a sent flag
 * and a failure counter. An action can be built from its fields or rebuilt from the map that
 * getDictionary writes, so it can be stored and restored. setSuccessState and incFailed move the
 * counter, and isExpired retires the action once it is sent or has failed three times. getParams
 * gives the smaller set of values used as request parameters.
 */
package ru.lanleno.tracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SLAction
{
    private String _name;
    protected String _price;
    protected String _orderId;
    protected String _apid;
    protected boolean _sent;
    protected int _failed = 0;
    /**
     * isExpired turns true once _failed reaches this count, e.g. after three
     * setSuccessState(false) calls in a row.
     */
    static final int FAILS_BEFORE_DEACTIVATE = 3;

    public SLAction( String name, String price, String orderId, String apid, boolean sent )
    {
        _name = name;
        _price = price;
        _orderId = orderId;
        _apid = apid;
        _sent = sent;
    }

    /**
     * Reverses getDictionary. "name" must be present, or action.get("name").toString() throws
     * NullPointerException, and "failed" must parse as an int, or NumberFormatException is thrown.
     */
    public SLAction( Map<String, Object> action )
    {
        String sent = getItem( action, "sent", "" );
        // getDictionary stores sent as a Boolean, whose toString gives "true"; "1" is also
        // accepted, and a missing key gives "" and so false.
        _sent = sent.equals( "1" ) || sent.equals( "true" );
        _name = action.get( "name" ).toString();
        _price = getItem( action, "price", null );
        _orderId = getItem( action, "orderId", null );
        _apid = getItem( action, "apid", null );

        // A missing count defaults to "0"; an Integer 2 stored by getDictionary comes back as "2",
        // then 2.
        _failed = Integer.parseInt( getItem( action, "failed", "0" ) );
    }

    public String getName()
    {
        return _name;
    }

    public String getOrderId()
    {
        return _orderId;
    }

    public boolean isSent()
    {
        return _sent;
    }

    public void setSent( boolean sent )
    {
        _sent = sent;
    }

    /**
     * A success resets the failure count to zero and a failure adds one; it returns this so calls
     * can be chained.
     */
    public SLAction setSuccessState( boolean st )
    {
        if( st )
            _failed = 0;
        else
            ++_failed;

        return this;
    }

    /**
     * Holds only name and price, leaving out a null or empty price; order id, apid, failures and
     * sent state are not sent.
     */
    public Map<String, Object> getParams()
    {
        return new HashMap<String, Object>()
        {{
                put( "name", _name );
                if( _price != null && _price.length() > 0 )
                    put( "price", _price );
            }};
    }

    /**
     * Serialized form read back by the map constructor: empty strings and a zero failure count are
     * left out, while sent is always written, as a Boolean.
     */
    public Map<String, Object> getDictionary()
    {
        return new HashMap<String, Object>()
        {{
                put( "name", _name );
                if( _price != null && _price.length() > 0 )
                    put( "price", _price );
                if( _orderId != null && _orderId.length() > 0 )
                    put( "orderId", _orderId );
                if( _apid != null && _apid.length() > 0 )
                    put( "apid", _apid );
                if( _failed > 0 )
                    put( "failed", _failed );
                put( "sent", _sent );
            }};
    }

    public void incFailed()
    {
        ++_failed;
    }

    public boolean hasPrice()
    {
        return _price != null && _price.length() > 0;
    }

    public boolean hasOrderId()
    {
        return _orderId != null && _orderId.length() > 0;
    }

    public boolean isExpired()
    {
        return _sent || _failed >= FAILS_BEFORE_DEACTIVATE;
    }

    /**
     * An action without a price counts as unique; same only ever matches unique actions.
     */
    public boolean isUnique()
    {
        return _price == null || _price.length() < 1;
    }

    /**
     * Matches when both actions lack a price, the names are equal (case-sensitive) and the order
     * ids pass isEqual, where null and "" count as equal.
     */
    public boolean same( SLAction action )
    {
        return isUnique() && action.isUnique() && _name.contentEquals( action._name ) && isEqual( _orderId, action._orderId );
    }

    /**
     * A stored _apid wins; otherwise the name is used, suffixed with "_" plus the argument when
     * that is non-empty. Priced actions then get "_" plus the order id, or the current epoch
     * millis, e.g. name "buy", argument "x", price "5", no order id gives "buy_x_" followed by the
     * millis.
     */
    public String prepareApid( String apid )
    {
        String n =
                _apid != null && _apid.length() > 0 ? _apid : ( apid == null || apid.length() < 1 ? _name : _name + "_" + apid );
        if( hasPrice() )
            n += hasOrderId() ? "_" + getOrderId() : "_" + new Date().getTime();
        return n;
    }

    /**
     * Returns the value's toString, or def when the key is missing or maps to null.
     */
    protected static String getItem( Map<String, Object> map, String key, String def )
    {
        Object o = map.get( key );
        return o != null ? o.toString() : def;
    }

    /**
     * True when both are empty (null or ""), or both are non-empty and equal ignoring case: null
     * vs "" is true, "A" vs "a" is true, "A" vs null is false.
     */
    protected static boolean isEqual( String s1, String s2 )
    {
        return ( isEmpty( s1 ) == isEmpty( s2 ) ) &&
                ( isEmpty( s1 ) || s1.equalsIgnoreCase( s2 ) );
    }

    protected static boolean isEmpty( String s )
    {
        return s == null || s.length() < 1;
    }
}
