// Stand-in for the Umeng social SDK 3.x SocializeEntity: the share record a listener is handed (the stand-in hands null).
package com.umeng.socialize.bean;

public class SocializeEntity {}
