package com.unionpay.mobilepay.mpos.Const;

import java.util.ArrayList;
import java.util.List;

/** The plugin's open screens, so that leaving the plugin can finish them all. */
public interface ActivityRegistry {
	List activities = new ArrayList();
}
