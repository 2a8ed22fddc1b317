/*
 * Sends tracker API calls over Apache HttpClient, building each URL from a base and a format
 * template: ${app_id} is filled in once at construction, and ${action} on every call. GET calls
 * carry their parameters in the query string and POST calls carry them in a UTF-8 form body. Every
 * request builds a new DefaultHttpClient but shares one cookie store, so cookies persist between
 * calls. The synchronous path calls the callback on the calling thread. The asynchronous path runs
 * an AsyncTask, on the client's single-thread executor from Honeycomb on, and delivers the
 * response and its parsed JSON in onPostExecute. The JSON is null unless the status is accepted
 * and the body parses.
 */
package ru.lanleno.tracker;

import android.os.AsyncTask;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

class SLClient
{
    private String _appID;
    private String _userAgent;
    private String _baseURL;
    private String _formatURL;
    private boolean _ignoreSSL;
    private boolean _testMode;
    /**
     * Set on each new client and request context in _doRequest, so cookies from one response go
     * out with later requests.
     */
    private CookieStore _cookieStore;
    /**
     * Created lazily by getExecuter and cleared by killExecuter; it has a single thread, so async
     * requests on Honeycomb and later run one at a time in submission order.
     */
    private ExecutorService pool = null;
    private final Object syncPoolObject = new Object();
    private static final String LOG_TAG = SLClient.class.getCanonicalName();

    public SLClient( String appID, String agent, String baseURL, String formatURL )
    {
        this( appID, agent, baseURL, formatURL, false, false);
    }

    /**
     * Both templates get ${app_id} replaced here, e.g. a base of "B/${app_id}/" with appID "42"
     * becomes "B/42/". The URL used later is _baseURL followed by _formatURL.
     */
    public SLClient( String appID, String agent, String baseURL, String formatURL, boolean ignoreSSL, boolean testMode)
    {
        _cookieStore = new BasicCookieStore();
        _appID = appID;
        _userAgent = agent;
        _baseURL = baseURL.replace( "${app_id}", _appID );
        _formatURL = formatURL.replace( "${app_id}", _appID );
        _ignoreSSL = ignoreSSL;
        _testMode = testMode;
    }

    /**
     * With async set, the callback fires later in onPostExecute; otherwise it fires before this
     * method returns, with a null response and null JSON if the request threw.
     * UnsupportedEncodingException comes from building the form body.
     */
    public void post( String method,
                      Map<String, Object> params,
                      boolean async,
                      @NotNull Callback2<HttpResponse, JSONObject> callback ) throws UnsupportedEncodingException
    {
        HttpPost httppost = new HttpPost( prepareURL( method ) );
        setParams( httppost, params );

        if( async )
            _doRequest( getHTTPClient(), httppost, callback );
        else
        {
            HttpResponse response = _doRequest(getHTTPClient(), httppost);
            callback.call(response, _responseToJSON(response));
        }
    }

    /**
     * Same flow as post, but the parameters go into the query string, and null-valued parameters
     * are dropped instead of being sent as "null".
     */
    public void get( String method,
                     Map<String, Object> params,
                     boolean aSync,
                     @NotNull Callback2<HttpResponse, JSONObject> callback ) throws UnsupportedEncodingException
    {
        HttpGet httpget = new HttpGet( prepareURL( method ) );
        setParams( httpget, params );

        if( aSync ) _doRequest( getHTTPClient(), httpget, callback );
        else
        {
            HttpResponse response = _doRequest( getHTTPClient(), httpget );
            JSONObject json = _responseToJSON( response );
            callback.call( response, json );
        }
    }

    /**
     * Accepts 200, 201, 204 and 418 only; a null response, as returned by a failed _doRequest,
     * gives false.
     */
    public static boolean isResponseCorrect( HttpResponse response )
    {
        boolean result = false;
        if( response != null )
        {
            int statusCode = response.getStatusLine().getStatusCode();
            if( HttpStatus.SC_OK == statusCode ||
                    HttpStatus.SC_CREATED == statusCode ||
                    HttpStatus.SC_NO_CONTENT == statusCode ||
                    418 == statusCode )
                result = true;
        }
        return result;
    }

    /**
     * Each value goes through String.valueOf, so a null value is sent as the text "null". With a
     * null or empty map no entity is set.
     */
    private static void setParams( HttpPost httppost, Map<String, Object> params )
            throws UnsupportedEncodingException
    {
        int paramsCount = params != null ? params.size() : 0;
        if( paramsCount > 0 )
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( paramsCount );

            for( Map.Entry<String, Object> me : params.entrySet() )
                nameValuePairs.add( new BasicNameValuePair( me.getKey(), String.valueOf( me.getValue() ) ) );
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity( nameValuePairs, HTTP.UTF_8 );
            ent.setContentType( "application/x-www-form-urlencoded" );
            httppost.setEntity( ent );
        }
    }

    /**
     * Builds key=value pairs joined by "&", with values URL-encoded as UTF-8 and keys left as
     * given. The pairs are appended after "?", or after "&" when the URL already has a query, e.g.
     * "a/b?x=1" with {k: "v w"} becomes "a/b?x=1&k=v+w".
     */
    private static void setParams( HttpGet httpget, Map<String, Object> params )
            throws UnsupportedEncodingException
    {
        int paramsCount = params != null ? params.size() : 0;
        if( paramsCount > 0 )
        {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            Iterator i = set.iterator();

            String sParams = "";

            while( i.hasNext() )
            {
                Map.Entry<String, Object> me = ( Map.Entry<String, Object> ) i.next();
                if( me.getValue() != null )
                    sParams = sParams + ( sParams.length() > 0 ? "&" : "" ) + me.getKey() + "=" +
                            URLEncoder.encode( me.getValue().toString(), "UTF-8" );
            }
            try
            {
                String oldURI = httpget.getURI().toString();
                httpget.setURI( new URI( httpget.getURI() + ( oldURI.contains( "?" ) ? "&" : "?" ) + sParams ) );
            } catch( URISyntaxException e )
            {
                // If the combined string is not a valid URI, the request keeps its original URI,
                // without the parameters.
                e.printStackTrace();
            }
        }
    }

    /**
     * A new client is built on every call, with plain http on port 80 and https on port 443.
     * _ignoreSSL selects the browser-compatible hostname verifier instead of the strict one.
     * SingleClientConnManager manages a single connection for that one client.
     */
    private DefaultHttpClient getHTTPClient()
    {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );

        if( _ignoreSSL )
            try
            {
                SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();
                sslf.setHostnameVerifier( SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER );
                schemeRegistry.register( new Scheme( "https", sslf, 443 ) );
            }catch( Exception e ) { e.printStackTrace(); }
        else
        {
            SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();
            sslf.setHostnameVerifier( SSLSocketFactory.STRICT_HOSTNAME_VERIFIER );
            schemeRegistry.register( new Scheme( "https", sslf, 443 ) );
        }

        HttpParams httpParams = new BasicHttpParams();
        // 30 * 1000 ms, so both the socket read timeout and the connect timeout are 30 seconds.
        httpParams.setParameter( CoreConnectionPNames.SO_TIMEOUT, 30 * 1000 );
        httpParams.setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000 );
        httpParams.setParameter( ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30 );
        httpParams.setParameter( ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean( 30 ) );
        HttpProtocolParams.setVersion( httpParams, HttpVersion.HTTP_1_1 );
        HttpProtocolParams.setContentCharset( httpParams, HTTP.UTF_8 );
        HttpProtocolParams.setUserAgent(httpParams, _userAgent);

        ClientConnectionManager cm = new SingleClientConnManager( httpParams, schemeRegistry );
        return new DefaultHttpClient( cm, httpParams );
    }

    /**
     * A literal replacement, e.g. format "api/${action}.json" with action "install" gives _baseURL
     * + "api/install.json".
     */
    private String prepareURL( String action )
    {
        return _baseURL + _formatURL.replace( "${action}", action );
    }

    @Nullable
    private HttpResponse _doRequest( DefaultHttpClient httpClient, HttpRequestBase request )
    {
        httpClient.setCookieStore( _cookieStore );
        HttpContext localContext = new BasicHttpContext();
        // In test mode each request carries a "devtest: 1" header.
        if(_testMode)
            request.setHeader("devtest", "1");
        localContext.setAttribute( ClientContext.COOKIE_STORE, _cookieStore );
        HttpResponse response = null;
        try
        {
            response = httpClient.execute( request, localContext );
        } catch( Exception e )
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The request and the JSON parsing run in doInBackground, off the calling thread; the callback
     * runs in onPostExecute, on the main thread.
     */
    private void _doRequest( final DefaultHttpClient _client, final HttpRequestBase request,
                             @NotNull final Callback2<HttpResponse, JSONObject> _callback )
    {
        WebTask task = new WebTask()
        {
            @Override
            protected List<Object> doInBackground( HttpRequestBase... request )
            {
                HttpResponse response = _doRequest( _client, request[0] );
                boolean isCorrect = isResponseCorrect( response );
                // Parsing is skipped unless the status is accepted, so the second value is null
                // for rejected statuses and for failed requests.
                JSONObject object = ( isCorrect ) ? _responseToJSON( response ) : null;
                if( object != null && object.has( "error" ) )
                {
                }
                // result holds the response and its parsed JSON body, in that order
                List<Object> o = new ArrayList<Object>();
                o.add( response );
                o.add( object );
                return o;
            }

            @Override
            protected void onPostExecute( List<Object> response )
            {
                // Index 0 is the response and index 1 the JSON, either of which may be null.
                _callback.call( ( HttpResponse ) response.get( 0 ), ( JSONObject ) response.get( 1 ) );
                super.onPostExecute( response );
            }
        };

        try
        {
            // executeOnExecutor exists only from API level 11 (Honeycomb), so older devices fall
            // back to execute.
            if( Build.VERSION_CODES.HONEYCOMB > android.os.Build.VERSION.SDK_INT )
                task.execute( request );
            else
            {
                task.executeOnExecutor( getExecuter(), request );
            }
        } catch( Exception e )
        {
            // If starting the task throws, the callback gets (null, null) right away on the
            // calling thread instead of from onPostExecute.
            e.printStackTrace();
            _callback.call( null, null );
        }
    }

    /**
     * Returns null when the response is missing or not accepted, or when the body is empty, absent
     * or not a JSON object; parse errors are printed, not thrown.
     */
    private JSONObject _responseToJSON( HttpResponse response )
    {
        JSONObject json = null;
        if( response != null && isResponseCorrect( response ) )
        {
            String content;
            try
            {
                content = EntityUtils.toString( response.getEntity() );
                if( content != null && content.length() > 0 )
                    json = new JSONObject( content );
            } catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * Creates a new single-thread executor on first use, or after killExecuter has cleared it.
     */
    public Executor getExecuter()
    {
        if( pool == null )
        {
            synchronized( syncPoolObject )
            {
                pool = Executors.newSingleThreadExecutor();
            }
        }
        return pool;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones, so callbacks for dropped
     * requests never fire. The next getExecuter call creates a fresh pool.
     */
    public void killExecuter()
    {
        if( pool != null )
        {
            synchronized( syncPoolObject )
            {
                if( !pool.isShutdown() )
                    pool.shutdownNow();
                pool = null;
            }
        }
    }

    /**
     * An AsyncTask that takes HttpRequestBase parameters, reports no progress and returns a
     * two-item list. As an inner class, its subclass in _doRequest can call this client's private
     * methods.
     */
    public abstract class WebTask extends AsyncTask<HttpRequestBase, Void, List<Object>>
    {
    }
}
