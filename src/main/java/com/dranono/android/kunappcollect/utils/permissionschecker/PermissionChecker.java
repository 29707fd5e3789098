package com.dranono.android.kunappcollect.utils.permissionschecker;

/**
 * Runtime permission checks; RecordAudioModView keeps a field of it that nothing fills yet.
 */
public class PermissionChecker {
}
