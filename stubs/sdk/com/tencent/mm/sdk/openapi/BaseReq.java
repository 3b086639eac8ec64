// Stand-in for the old WeChat SDK's BaseReq: a request from WeChat, carrying nothing here.
package com.tencent.mm.sdk.openapi;

public class BaseReq {}
