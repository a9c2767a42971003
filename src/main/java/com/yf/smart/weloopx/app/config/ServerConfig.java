package com.yf.smart.weloopx.app.config;

/**
 * The app configuration of one server; a subclass names the server's addresses.
 */
public class ServerConfig extends AppConfig {
}
