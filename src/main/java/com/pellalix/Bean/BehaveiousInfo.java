/*
 * For example, {"type":"RoleLogin","param":[]} gives a type and an empty list of k/v pairs.
 */
package com.pellalix.Bean;

import java.util.List;

/**
 * Parsed from the JSON the game passes to Accessor.Behaveious.
 */
public class BehaveiousInfo {
    public String type;
    public List<ParamDTO> param;

    public static class ParamDTO {
        public String k;
        public String v;
    }
}
