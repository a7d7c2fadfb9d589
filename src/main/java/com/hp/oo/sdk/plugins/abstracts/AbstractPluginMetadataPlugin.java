package com.hp.oo.sdk.plugins.abstracts;

import com.hp.oo.sdk.content.plugin.PluginMetadata;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.MojoDescriptor;
import org.apache.maven.plugin.descriptor.PluginDescriptor;

/**
 * <p>
 * An abstract implementation of maven plugin for generating plugin metadata.
 * </p>
 * <p>
 * the metadata of plugin is represented as an instance of a {@link PluginMetadata}.
 * the plugin metadata introspection is done using the plugin descriptor
 * </p>
 * <p>
 * Plugin metadata instance will be initialized and saved in maven session in {@link #execute()} method.
 * </p>
 *
 */
public abstract class AbstractPluginMetadataPlugin extends AbstractMojo {

    /**
     * subclasses are expected to hold the maven session
     *
     * @return maven session
     */
    protected abstract MavenSession getMavenSession();

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // The "execute" goal must exist in the plugin descriptor; "action-metadata" is optional
        // and yields an empty string when absent.
        PluginMetadata result = new PluginMetadata(resolveExecutionGoalImpl(), resolveActionMetadataGoalImpl(),
                resolvePluginClasspath());

        if (getLog().isDebugEnabled()) {
            getLog().debug("Plugin metadata: {" + result + "\n}");
        }
        // Stored under "action.result" in the session user properties so later steps of the same
        // build can read the metadata.
        getMavenSession().getUserProperties().put("action.result", result);
    }

    private String resolveExecutionGoalImpl() {
        PluginDescriptor pluginDescriptor = (PluginDescriptor) getPluginContext().get("pluginDescriptor");
        return pluginDescriptor.getMojo("execute").getImplementation();
    }

    private String resolveActionMetadataGoalImpl() {
        PluginDescriptor pluginDescriptor = (PluginDescriptor) getPluginContext().get("pluginDescriptor");
        MojoDescriptor actionMetadataGoal = pluginDescriptor.getMojo("action-metadata");
        if (actionMetadataGoal == null) {
            if (getLog().isDebugEnabled()) {
                getLog().debug("action-metadata Mojo does not exist.");
            }
            // An empty implementation name stands for "no action-metadata goal" in the resulting
            // metadata.
            return "";
        }
        return actionMetadataGoal.getImplementation();
    }

    private URL[] resolvePluginClasspath() {
        PluginDescriptor pluginDescriptor = (PluginDescriptor) getPluginContext().get("pluginDescriptor");
        // Array is sized from the artifact list, so one URL per artifact in iteration order.
        URL[] classPath = new URL[pluginDescriptor.getArtifacts().size()];
        int index = 0;
        try {
            for (Artifact artifact : pluginDescriptor.getArtifacts()) {
                // Any artifact without a resolved file would fail here, since every entry needs a
                // file to build its URL.
                classPath[index++] = artifact.getFile().toURI().toURL();
            }
        } catch (MalformedURLException ex) {
            // Wrapped unchecked because execute only declares Mojo exceptions.
            throw new RuntimeException("Failed to resolve a plugin classpath", ex);
        }
        return classPath;
    }
}
