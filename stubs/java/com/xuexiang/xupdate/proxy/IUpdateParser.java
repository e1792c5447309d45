/*
 * Stand-in for XUpdate (com.xuexiang.xupdate): turns the update URL's answer into an UpdateEntity. See XUpdate.
 */
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;
}
