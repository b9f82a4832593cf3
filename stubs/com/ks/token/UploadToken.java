/* Stand-in for the KS uploader SDK's token types (native uploader, not available here). */
package com.ks.token;

import java.util.ArrayList;
import java.util.List;

/**
 * An upload token with the servers to send to and the fragment to resume from.
 */
public class UploadToken {
    public String token;
    public List<Server> servers = new ArrayList<>();
    public int fragmentIndex;

    /**
     * One upload server.
     */
    public static class Server {
        public final String ip;
        public final short port;
        public final String protocol;

        public Server(String ip, short port, String protocol) {
            this.ip = ip;
            this.port = port;
            this.protocol = protocol;
        }
    }
}
