/*
 * Exposes the logic inherited from AbstractPluginMetadataPlugin as the plugin-metadata goal; this
 * class's own part is handing that base class the current Maven session.
 */
package com.hp.oo.sdk.plugins.example;

import com.hp.oo.sdk.plugins.abstracts.AbstractPluginMetadataPlugin;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "plugin-metadata")
public class PluginMetadataMojo extends AbstractPluginMetadataPlugin {

    /**
     * Maven injects the running session here, and readonly stops a POM from setting it.
     */
    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;

    @Override
    protected MavenSession getMavenSession() {
        return session;
    }
}
