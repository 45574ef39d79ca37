package com.huawei.hms.support;

/**
 * Information used to record the hms core API layer
 */
public class CoreApiLevel
{

    /**
     * HMS Core layer API layer information
     */
    private static final int CORE_API_LEVEL = 1;

    /**
     * Get the core layer API layer information
     *
     * @return Core layer api layer information
     */
    public static int getCoreApiLevel()
    {
        return CORE_API_LEVEL;
    }

}
