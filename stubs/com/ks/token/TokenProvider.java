/* Stand-in for the KS uploader SDK's token types (native uploader, not available here). */
package com.ks.token;

/**
 * Gives the uploader its token, and a resumed token after a break.
 */
public interface TokenProvider {
    UploadToken fetchToken();

    UploadToken fetchResumeInfo(String uploadToken);
}
