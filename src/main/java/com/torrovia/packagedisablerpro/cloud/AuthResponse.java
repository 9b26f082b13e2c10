package com.torrovia.packagedisablerpro.cloud;

/**
 * Answer of the PDP Cloud authenticate call: {"token": "..."}.
 */
public class AuthResponse {
    public String token;
}
