package com.dranono.android.kunappcollect.utils.jpush;

import java.util.Set;

/**
 * One push tag/alias operation for TagAliasOperatorHelper: the action (see its ACTION_*
 * constants), the alias or tags, and whether it concerns the alias.
 */
public class TagAliasBean {
    public int action;
    public Set<String> tags;
    public String alias;
    public boolean isAliasAction;
}
