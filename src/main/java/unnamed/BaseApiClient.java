/*
 * Base for API clients that send POST requests through an asynchronous HTTP client and report the
 * response body as text to subclass callbacks. executeRequest posts with a given client, headers
 * and entity. The handler from createResponseHandler turns each outcome into onSuccess, onFailure
 * or onEmpty. Request headers come from a fixed configuration string that is parsed into one
 * header per line. Subclasses reach the shared client through getClient, and that client consults
 * a private hook before it creates each request.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public abstract class BaseApiClient {
	protected Context appContext;

    /**
     * Read by parseHeaders as newline-separated Key=Value lines.
     */
    private static final String headerConfig = "KEY=YOUR_API_KEY";

    private AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String baseUrl, ResponseHandlerInterface handler, Context context) {
            AsyncHttpRequest intercepted = interceptRequest(client, httpContext, request, baseUrl, handler, context);
            // A null from the hook falls back to the library's normal request creation.
            return (intercepted == null) ? super.newAsyncHttpRequest(client, httpContext, request, baseUrl, handler, context) : intercepted;
        }
    };

    /**
     * Holds the handles passed to addRequest.
     */
    private final List<RequestHandle> pendingRequests = new LinkedList<RequestHandle>();

    public BaseApiClient(Context appContext) {
        this.appContext = appContext;
    }

    protected RequestHandle executeRequest(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
                                                   ResponseHandlerInterface handler) {
        // Always a POST; the null argument means no content type is passed explicitly.
        return client.post(appContext, url, headers, entity, null, handler);
    }

    protected void addRequest(RequestHandle request) {
        if (request != null)
            pendingRequests.add(request);
    }

    protected abstract void onSuccess(String response);

    protected abstract void onFailure(String errorResponse);

    /**
     * Called when either a success or a failure arrives without a body.
     */
    protected abstract void onEmpty();

    private AsyncHttpRequest interceptRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String baseUrl, ResponseHandlerInterface handler, Context context) {
        AsyncHttpRequest requestTask = null;

        return requestTask;
    }

    protected AsyncHttpClient getClient() {
        return this.client;
    }

    private String getHeaderConfig() {
        return headerConfig;
    }

    protected Header[] getHeaders() {
        List<Header> headerList = parseHeaders();
        // The array is sized to the parsed count, so a configuration with no valid lines gives a
        // zero-length array.
        return headerList.toArray(new Header[headerList.size()]);
    }

    // one "Key=Value" header per line
    private List<Header> parseHeaders() {
        List<Header> headerList = new ArrayList<Header>();
        String headerConfig = (getHeaderConfig() == null) ? null : getHeaderConfig().toString();
        // A configuration of three characters or fewer gives an empty list, so even a lone "K=V"
        // is ignored.
        if (headerConfig != null && headerConfig.length() > 3) {
            String[] headers = headerConfig.split("\\r?\\n");
            BasicHeader header = null;
            for (String header_str : headers) {
                try {
                    // Splits at the first '='. For "Accept = text/plain" split is 7, giving name
                    // "Accept" and value "text/plain" after trimming; the value may itself contain
                    // '='.
                    int split = header_str.indexOf('=');
                    // With no '=' (-1), or with '=' at index 0, there is no key. The exception is
                    // caught below, so only that line is skipped and the remaining lines still
                    // parse.
                    if (1 > split)
                        throw new IllegalArgumentException("Wrong header format, may be 'Key=Value' only");
                    header = new BasicHeader(header_str.substring(0, split).trim(), header_str.substring(split + 1).trim());
                    headerList.add(header);
                } catch (Throwable thr) {
                }
            }
        }
        return headerList;
    }

    protected ResponseHandlerInterface createResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The body bytes decode with the platform default charset. A failure without a
                // body reports onEmpty instead of onFailure.
                if (errorResponse != null) {
                    BaseApiClient.this.onFailure(new String(errorResponse));
                } else {
                    BaseApiClient.this.onEmpty();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A success with a null body also goes to onEmpty, so subclasses see an empty
                // response the same way from both paths.
                if (response != null) {
                    BaseApiClient.this.onSuccess(new String(response));
                } else {
                    BaseApiClient.this.onEmpty();
                }
            }

        };
    }
}
