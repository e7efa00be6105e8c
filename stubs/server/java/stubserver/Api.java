/*
 * Part of the stand-in server: one part of the API.
 */
package stubserver;

import java.io.IOException;

public interface Api {
    /** Answers the call and returns true when the call is this part's, else returns false. */
    boolean handle(Call call, Store store) throws IOException;
}
