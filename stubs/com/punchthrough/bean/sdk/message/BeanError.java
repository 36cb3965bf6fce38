// Stand-in for the LightBlue Bean SDK enum com.punchthrough.bean.sdk.message.BeanError.
package com.punchthrough.bean.sdk.message;

public enum BeanError {
    UNKNOWN
}
