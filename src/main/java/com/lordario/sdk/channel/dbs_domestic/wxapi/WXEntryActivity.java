/*
 * Subclasses LeyoWXEntryActivity without adding any members, so all its behaviour is inherited.
 */
package com.lordario.sdk.channel.dbs_domestic.wxapi;

import com.vellalia.sdk.core.login.wxapi.LeyoWXEntryActivity;

public class WXEntryActivity extends LeyoWXEntryActivity {
}
