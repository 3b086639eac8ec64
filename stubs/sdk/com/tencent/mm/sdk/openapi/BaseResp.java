// Stand-in for the old WeChat SDK's BaseResp: an answer from WeChat, carrying nothing here.
package com.tencent.mm.sdk.openapi;

public class BaseResp {}
