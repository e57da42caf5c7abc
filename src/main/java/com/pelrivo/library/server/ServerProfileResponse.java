package com.pelrivo.library.server;

/**
 * Profile of the logged-in user. app_user_typ holds the comma-separated user type ids.
 */
public class ServerProfileResponse {
    public int error;           // Error code, 0 on success
    public String id_user;
    public String firstname;
    public String lastname;
    public String city;
    public String phone;
    public String email;
    public long difficulty;     // Difficulty id, 0 when none is chosen
    public String app_user_typ; // Comma-separated AppUserType ids, e.g. "3,7,12"
}
