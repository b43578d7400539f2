/*
 * Plain data holder for a login-or-signup notification reply, with a meta block carrying the
 * status code, server time and method name, and a response block carrying the connection result,
 * user identifiers and an auth session token.
 */
package com.calsario.gigya.gigyalogin.model;

public class NotifyGigyaLoginOrSignUpResponse {
    public Response response;
    public Meta meta;

    public static class Meta{
        public int code;
        public String server_time;
        public String status;
        public String method_name;
    }

    public static class Response{

        public String connection_result;
        public User user;
        public AuthSession auth_session;


        public static class User{
            public String id;
            public String last_name;
            public String username;
            public String gigya_id;


        }

        public static class AuthSession{
            public String token;
            public int expires_in;
        }

    }
}
