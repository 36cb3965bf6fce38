// Stand-in for the LightBlue Bean SDK enum com.punchthrough.bean.sdk.message.ScratchBank: the five
// scratch characteristics of a Bean.
package com.punchthrough.bean.sdk.message;

public enum ScratchBank {
    BANK_1, BANK_2, BANK_3, BANK_4, BANK_5
}
