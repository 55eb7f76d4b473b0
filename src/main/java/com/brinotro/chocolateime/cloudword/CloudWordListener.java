/*
 * Receives a cloud word request's status code and word list, which may be null.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.Engine.FlagWord;

import java.util.List;

public interface CloudWordListener {
    public void onResult(int status, List<FlagWord> list);
}
