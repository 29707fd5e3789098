package com.dranono.android.kunappcollect.model;

/**
 * Update-check result. Only declared as a field by the settings screens; it carries nothing yet.
 */
public class UpdateInfo {
}
