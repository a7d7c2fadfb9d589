/*
 * Exposes the logic inherited from AbstractPluginRepoBuilderPlugin as the repo-builder goal; this
 * class's own part is handing that base class the current Maven session.
 */
package com.hp.oo.sdk.plugins.example;

import com.hp.oo.sdk.plugins.abstracts.AbstractPluginRepoBuilderPlugin;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "repo-builder")
public class RepoBuilderMojo extends AbstractPluginRepoBuilderPlugin {

    /**
     * Filled by Maven from the running build; readonly means POM configuration cannot replace it.
     */
    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;

    @Override
    protected MavenSession getMavenSession() {
        return session;
    }
}
