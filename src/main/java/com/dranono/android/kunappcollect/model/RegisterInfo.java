package com.dranono.android.kunappcollect.model;

/**
 * The register reply (appact/reg): success, message and the new user's id, phone, avatar,
 * validation state and country code, the same keys as the login reply.
 */
public class RegisterInfo extends UserBaseInfo {
}
