// Stand-in for the Umeng social SDK 3.x RequestType.
package com.umeng.socialize.controller;

public enum RequestType { SOCIAL }
