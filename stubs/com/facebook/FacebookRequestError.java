/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError, not the SDK: a Request
 * failed (an error reply, a reply that is not JSON, or an I/O failure).
 */
package com.facebook;

public class FacebookRequestError {
}
