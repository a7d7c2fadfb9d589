package com.hp.oo.sdk.content.plugin;

import java.net.URL;
import java.util.Arrays;

/**
 * The metadata of a content plugin: the implementation classes of its "execute" and
 * "action-metadata" goals and its classpath.
 */
public class PluginMetadata {
    private final String executionGoalImpl;
    private final String actionMetadataGoalImpl;
    private final URL[] pluginClasspath;

    /**
     * @param executionGoalImpl implementation class of the "execute" goal
     * @param actionMetadataGoalImpl implementation class of the "action-metadata" goal, or "" when the plugin has none
     * @param pluginClasspath the plugin classpath
     */
    public PluginMetadata(String executionGoalImpl, String actionMetadataGoalImpl, URL[] pluginClasspath) {
        this.executionGoalImpl = executionGoalImpl;
        this.actionMetadataGoalImpl = actionMetadataGoalImpl;
        this.pluginClasspath = pluginClasspath;
    }

    public String getExecutionGoalImpl() {
        return executionGoalImpl;
    }

    public String getActionMetadataGoalImpl() {
        return actionMetadataGoalImpl;
    }

    /**
     * The array is neither copied in nor out, so callers share and can modify this object's
     * classpath.
     */
    public URL[] getPluginClasspath() {
        return pluginClasspath;
    }

    @Override
    public String toString() {
        // Each field starts on its own tab-indented line, so the text nests under a preceding log
        // message; Arrays.toString lists the URLs instead of the array's identity.
        return "\n\texecutionGoalImpl=" + executionGoalImpl +
                "\n\tactionMetadataGoalImpl=" + actionMetadataGoalImpl +
                "\n\tpluginClasspath=" + Arrays.toString(pluginClasspath);
    }
}
