package com.sysaLor.function;

// main 只创建它，patch 任务由 controlDB 与 controlRemoteFile 完成
public class patchRequest {
}
