/*
 * Reuses PersonalInfoActivity unchanged, declaring no members of its own.
 */
package com.solrovo.hexin.nearness;

import com.solrovo.hexin.PersonalInfoActivity;

public class NearnessFootballerContent extends PersonalInfoActivity {

}
