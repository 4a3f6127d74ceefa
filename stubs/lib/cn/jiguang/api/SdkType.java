// Stand-in for the JCore SDK type enum (cn.jiguang.api.SdkType).
package cn.jiguang.api;

public enum SdkType { JANALYTICS }
