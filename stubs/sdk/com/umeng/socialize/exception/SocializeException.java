// Stand-in for the Umeng social SDK 3.x SocializeException: a sign-in error (the stand-in raises none).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {}
