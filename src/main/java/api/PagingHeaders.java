package api;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * POJO for http paging headers in response.
 *
 * <pre>
 * "X-Total-Count": 4,
 * "X-Paging-Offset": 0,
 * "X-Paging-Limit": 5
 * </pre>
 *
 */
public class PagingHeaders {

    private int totalCount;
    private int pagingOffset;
    private int pagingLimit;

    /**
     * Constructor takes a retrofit response.
     * @param response Retrofit response
     */
    public PagingHeaders(Response response) {
        // Names are matched case-insensitively; a missing header leaves its field at 0, and a
        // repeated header keeps its last value.
        List<Header> headers = response.getHeaders();
        for (Header header:headers) {

            // X-Total-Count
            if (header.getName().toLowerCase().equals("x-total-count")) {
                // A header value that is not an integer throws NumberFormatException from the
                // constructor.
                totalCount = Integer.parseInt(header.getValue());
            }
            if (header.getName().toLowerCase().equals("x-paging-offset")) {
                pagingOffset = Integer.parseInt(header.getValue());
            }
            if (header.getName().toLowerCase().equals("x-paging-limit")) {
                pagingLimit = Integer.parseInt(header.getValue());
            }
        }
    }

    /**
     * Returns the total API result set size (not the current page size).
     * @return Total number of items
     */
    public int getTotalCount() {
        return totalCount;
    }
}
