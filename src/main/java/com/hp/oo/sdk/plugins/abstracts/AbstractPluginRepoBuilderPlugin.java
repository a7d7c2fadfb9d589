/*
 * Builds a folder laid out like the local Maven repository that holds every file the plugin needs:
 * its jar, its pom and parent poms, import-scope BOMs, and each declared component dependency with
 * its runtime dependency tree. execute first looks up the resolving components from the session
 * container, then resolvePluginClasspath fills the shared sorted file set. It walks each
 * dependency's pom recursively while two maps of coordinates, resolved and in progress, stop
 * repeats and cycles. Exclusions from the plugin's own pom are applied by matching each
 * dependency's trail. createRepo then copies the collected files into the folder named by the
 * "destination" user property, skipping any already present under the "excludedLib" folder, and
 * printRepo logs the outcome.
 */
package com.hp.oo.sdk.plugins.abstracts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactNotFoundException;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Exclusion;
import org.apache.maven.model.Model;
import org.apache.maven.model.building.ModelBuildingRequest;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.project.DefaultProjectBuildingRequest;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.ProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;
import org.apache.maven.project.ProjectBuildingRequest;
import org.codehaus.plexus.component.repository.ComponentDependency;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;
import org.sonatype.aether.RepositorySystemSession;
import org.sonatype.aether.impl.ArtifactResolver;
import org.sonatype.aether.repository.RemoteRepository;
import org.sonatype.aether.resolution.ArtifactRequest;
import org.sonatype.aether.resolution.ArtifactResolutionException;
import org.sonatype.aether.resolution.ArtifactResult;
import org.sonatype.aether.util.artifact.DefaultArtifact;

/**
 * The maps and the file set below are filled by resolvePluginClasspath and read by createRepo and
 * printRepo, so these steps share state and must run in the order execute uses.
 */
public abstract class AbstractPluginRepoBuilderPlugin extends AbstractMojo {
    /**
     * Base directory of the local repository. Collected paths are made relative to it or moved to
     * other roots by plain string replacement, so every collected file must sit under this prefix
     * for the copy to keep the layout.
     */
    private String localRepoPath;
    /**
     * Folder laid out like the local repository whose files are left out of the copy. It stays
     * null until createRepo reads the excludedLib user property, and stays null if that property
     * is unset.
     */
    private String excludedLib;
    /**
     * Artifacts already listed in the plugin descriptor, keyed as groupId:artifactId:type:version,
     * so a component dependency with the same key reuses them instead of creating a new artifact.
     */
    private Map<String, Artifact> preResolvedArtifacts = new HashMap<>();
    /**
     * Exclusions declared in the plugin's own pom: each dependency's coordinates map to the
     * groupId:artifactId keys that are dropped anywhere below that dependency.
     */
    private Map<String, Set<String>> projectDependencyExclusions = new HashMap<>();
    /**
     * Every coordinate whose files have been collected. A component dependency or transitive
     * artifact found here is not walked again.
     */
    private Map<String, Artifact> resolvedArtifactsAndDependencies = new HashMap<>();
    /**
     * Coordinates entered during the current top-level dependency walk. It is replaced with an
     * empty map before each component dependency.
     */
    private Map<String, Artifact> inProgressResolvedArtifacts = new HashMap<>();
    /**
     * Collected files, kept in path order and without duplicates, which also fixes the order in
     * which createRepo copies them.
     */
    private Set<File> files = new TreeSet<>();
    private ArtifactFactory artifactFactory;
    private ArtifactResolver artifactResolver;
    private ProjectBuilder projectBuilder;

    /**
     * Session settings stored by initResolvingComponents and reused for every project build and
     * download.
     */
    private RepositorySystemSession repositorySession;
    private ArtifactRepository localRepository;
    private List<ArtifactRepository> remoteRepositories;


    /**
     * Supplies the session from which components, repositories and the destination and excludedLib
     * user properties are read.
     */
    protected abstract MavenSession getMavenSession();

    /**
     * Component lookup must come first because every later step uses those fields; file collection
     * then runs even when no destination is set, so missing files still fail the build, but
     * nothing is copied.
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            initResolvingComponents();
            resolvePluginClasspath();
            List<File> copiedArtifacts = null;
            // Taken from the session's user properties rather than a mojo parameter, e.g.
            // -Ddestination=/tmp/repo on the command line.
            String destination = (String) getMavenSession().getUserProperties().get("destination");
            if (isEmpty(destination)) {
                getLog().error("Plugin repo will not be created since [destination] parameter is not defined.");
            } else {
                copiedArtifacts = createRepo();
            }
            // Called in both branches; with no destination the list is null and printRepo returns
            // at once.
            printRepo(copiedArtifacts);
        } catch (RuntimeException ex) {
            // Unchecked exceptions, including those thrown by logSkippedFiles, pass through
            // unwrapped; every checked failure is wrapped below.
            throw ex;
        } catch (Exception ex) {
            throw new MojoExecutionException("Failed to build repo", ex);
        }
    }

    private void initResolvingComponents() throws ComponentLookupException {
        // Components come from the session's Plexus container; a missing one raises
        // ComponentLookupException, which execute wraps.
        artifactFactory = getMavenSession().getContainer().lookup(ArtifactFactory.class);
        artifactResolver = getMavenSession().getContainer().lookup(ArtifactResolver.class);
        projectBuilder = getMavenSession().getContainer().lookup(ProjectBuilder.class);
        repositorySession = getMavenSession().getRepositorySession();
        localRepository = getMavenSession().getLocalRepository();
        // Project builds use the current project's remote artifact repositories, while
        // setFileToArtifact downloads from its remote plugin repositories.
        remoteRepositories = getMavenSession().getCurrentProject().getRemoteArtifactRepositories();
        localRepoPath = localRepository.getBasedir();
    }

    /**
     * Headings are written at debug level, so they show only when debug logging is on.
     */
    private void printTitle(String title)
    {
        getLog().debug("");
        getLog().debug("\t"+title+":");
        getLog().debug("\t------------------------");
    }

    /**
     * Each copied file is shown relative to the local repository, tagged ADDED if it is a regular
     * file and NOT_FOUND otherwise. The count printed at the end is the size of this list, which
     * leaves out skipped files.
     */
    private void printRepo(List<File> copiedArtifacts) {
        // Nothing was copied when no destination was given
        if (copiedArtifacts == null) {
            return;
        }

        printTitle("Repository content list");
        for (File file : copiedArtifacts) {
            getLog().debug((file.isFile() ? "\t[ADDED] " : "\t[NOT_FOUND] ") +
                    file.getAbsolutePath().replace(localRepoPath, ""));

        }
        if (excludedLib != null) {
            File skippedFiles = new File(excludedLib);
            if (skippedFiles.exists()){
                logSkippedFiles(skippedFiles.toPath());
            }
        }
        getLog().info("");
        getLog().info("\t" + copiedArtifacts.size() + " artifacts were copied successfully !");
        getLog().info("");
    }

    /**
     * Walks the whole excluded folder and logs each regular file with the folder prefix removed;
     * directories are entered but not logged.
     */
    private void logSkippedFiles(Path skippedFiles) {
        try {
            Files.walkFileTree(skippedFiles,
                    new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                                throws IOException {
                            getLog().debug("\t[SKIPPED] "+file.toAbsolutePath().toString().replace(excludedLib,""));
                            return FileVisitResult.CONTINUE;
                        }
                    }
            );
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Exclusions and the pre-resolved map are built first because the loop below reads both. The
     * plugin's jar, pom and parent poms are recorded before the component dependencies, so a
     * dependency with the same coordinates as one of them counts as already resolved.
     */
    protected void resolvePluginClasspath() throws Exception {

        projectDependencyExclusions = getDependencyExclusions();
        preResolvedArtifacts = convertPreResolvedArtifactsListToMap();
        //Plugin descriptor contains all maven dependencies(include all dependency depth) except pom files
        PluginDescriptor pluginDescriptor = (PluginDescriptor) getPluginContext().get("pluginDescriptor");

        //Resolve pom of plugin artifact and add to list
        for (Artifact artifact : resolvePlugin(pluginDescriptor)){
            // Keys use the same groupId:artifactId:type:version format the loop builds from each
            // ComponentDependency, so the two can match.
            resolvedArtifactsAndDependencies.put(getArtifactCoordsWithOutClassifier(artifact),artifact);
            files.add(getArtifactFile(artifact));
        }

        printTitle("Component Dependency list");

        // For a dependency such as com.acme:lib:jar:1.2 that is not yet resolved, the artifact is
        // taken from the descriptor if listed there, otherwise created and given a file from the
        // local repository or a download.
        for (ComponentDependency dependency : pluginDescriptor.getDependencies()) {
            String coords = dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getType() + ":" + dependency.getVersion();
            if (!resolvedArtifactsAndDependencies.containsKey(coords)) {

                Artifact artifact;

                if (!preResolvedArtifacts.containsKey(coords)) {

                    getLog().debug(coords + " was not pre resolved artifact and added to the list");
                    //if it was not pre resolved artifact, create artifact using ComponentDependency
                    artifact = artifactFactory.createArtifact(dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion(), "", dependency.getType());
                    // A newly created artifact has no file yet, and the next line needs one.
                    setFileToArtifact(artifact);
                    files.add(artifact.getFile());
                } else {

                    getLog().debug(coords + " is pre resolved artifact and added to the list");
                    artifact = preResolvedArtifacts.get(coords);
                    files.add(getArtifactFile(artifact));
                }

                // A fresh map per dependency means each walk tracks only its own visits; artifacts
                // shared across walks are skipped through resolvedArtifactsAndDependencies, which
                // is filled only after a walk returns.
                inProgressResolvedArtifacts = new HashMap<>();
                // Depth 0 gives the top artifact no indentation in the debug tree.
                for (Artifact artifactDependency : resolveArtifactDependencies(artifact, getProjectDependencyExclusions(artifact),0)) {
                    resolvedArtifactsAndDependencies.put(getArtifactCoordsWithOutClassifier(artifactDependency),artifactDependency);
                    files.add(getArtifactFile(artifactDependency));
                }

                // Recorded after its tree, so the coordinate is marked resolved only once every
                // file below it was found; a missing file throws before this line.
                resolvedArtifactsAndDependencies.put(coords, artifact);
            } else {
                getLog().debug(coords + " is already resolved as an artifact");
            }
        }

    }

    /**
     * Merges the exclusion sets of each trail entry that matches a key from the plugin pom, so an
     * exclusion declared on any ancestor applies. A null or empty trail yields an empty set,
     * meaning nothing is excluded.
     */
    private Set<String> getProjectDependencyExclusions(Artifact artifact) {
        Set<String> artifactExclusions = new HashSet<>();

        List<String> dependencyTrail = artifact.getDependencyTrail();

        if (dependencyTrail == null || dependencyTrail.size() == 0)
            return artifactExclusions;

        for (String coords : dependencyTrail) {
            if (projectDependencyExclusions.get(coords) != null) {
                artifactExclusions.addAll(projectDependencyExclusions.get(coords));
            }
        }

        return artifactExclusions;
    }

    /**
     * Reads the plugin's pom straight from the local repository with the plain model reader, so no
     * inheritance or property interpolation is applied. Only dependencies that declare at least
     * one exclusion get an entry, e.g. com.acme:lib:jar:1.2 excluding org.x:y maps to {org.x:y}.
     * Any read or parse failure yields an empty map, so exclusions are then ignored rather than
     * failing the build.
     */
    private Map<String, Set<String>> getDependencyExclusions() {

        String sourcePom = calculatePluginPomPath();
        Map<String, Set<String>> projectDependencyExclusions = new HashMap<>();
        MavenXpp3Reader reader = new MavenXpp3Reader();
        List<Dependency> projectDependencies;

        try (FileReader pomReader = new FileReader(sourcePom)) {
            Model model = reader.read(pomReader);
            projectDependencies = model.getDependencies();
        } catch (Exception e) {
            //Pom file not found in repository or cannot be read
            getLog().debug("Could not find pom for resolving exclusions for: " + sourcePom, e);
            return projectDependencyExclusions;
        }

        if (projectDependencies != null) {
            for (Dependency projectDependency : projectDependencies) {
                if (projectDependency.getExclusions() != null && projectDependency.getExclusions().size() > 0) {
                    Set<String> dependencyExclusions = new HashSet<>();
                    for (Exclusion exclusion : projectDependency.getExclusions()) {
                        dependencyExclusions.add(getExclusionKey(exclusion.getGroupId(), exclusion.getArtifactId()));
                    }
                    projectDependencyExclusions.put(getDependencyCoordsWithOutClassifier(projectDependency), dependencyExclusions);
                }

            }
        }
        return projectDependencyExclusions;
    }

    /**
     * Builds the jar's local repository path and swaps the extension, e.g. base /repo and relative
     * com/acme/p/1.0/p-1.0.jar give /repo/com/acme/p/1.0/p-1.0.pom.
     */
    private String calculatePluginPomPath() {
        Artifact artifact = ((PluginDescriptor) getPluginContext().get("pluginDescriptor")).getPluginArtifact();
        String jarRelativePath = localRepository.pathOf(artifact);
        String jarFullPath = localRepoPath + File.separator + jarRelativePath;
        return jarFullPath.replace(".jar", ".pom");
    }

    private String getExclusionKey(String groupId, String artifactId) {
        return groupId + ":" + artifactId;
    }

    /**
     * Prefers the file already in the local repository; otherwise it downloads from the current
     * project's remote plugin repositories and takes that file. The download request is built from
     * groupId:artifactId:type:version, so the type fills the extension slot and no classifier is
     * requested. A failed download throws ArtifactResolutionException.
     */
    private void setFileToArtifact(Artifact artifact) throws ArtifactResolutionException {
        String localPath = localRepository.pathOf(artifact);
        File artifactFile = new File(localRepository.getBasedir(), localPath);

        if (artifactFile.exists()) {
            artifact.setFile(artifactFile);
        } else {
            org.sonatype.aether.artifact.Artifact aetherArtifact = new DefaultArtifact(getArtifactCoordsWithOutClassifier(artifact));
            List<RemoteRepository> repositories = getMavenSession().getCurrentProject().getRemotePluginRepositories();
            ArtifactRequest artifactRequest = new ArtifactRequest(aetherArtifact, repositories, null);
            ArtifactResult artifactResult = artifactResolver.resolveArtifact(repositorySession, artifactRequest);
            artifact.setFile(artifactResult.getArtifact().getFile());
        }
    }

    /**
     * Indexes the descriptor's artifacts by coordinates without classifier, so of two artifacts
     * differing only by classifier the later one is kept.
     */
    private Map<String, Artifact> convertPreResolvedArtifactsListToMap() throws FileNotFoundException {

        printTitle("Pre Resolved Artifacts list");

        Map<String, Artifact> preResolvedArtifacts = new HashMap<>();
        List<Artifact> artifacts = ((PluginDescriptor) getPluginContext().get("pluginDescriptor")).getArtifacts();
        for (Artifact artifact : artifacts) {
            getLog().debug(artifact.getGroupId()+":"+artifact.getArtifactId()+":"+artifact.getType()+":"+artifact.getVersion());
            preResolvedArtifacts.put(getArtifactCoordsWithOutClassifier(artifact), artifact);
        }
        return preResolvedArtifacts;
    }

    /**
     * Returns the plugin jar, its pom with a file attached, and every parent pom together with
     * each parent's import-scope artifacts. The pom is built as a project here just to reach its
     * parent chain.
     */
    private Set<Artifact> resolvePlugin(PluginDescriptor pluginDescriptor) throws Exception {
        Set<Artifact> resolvedArtifacts = new HashSet<>();
        //Add plugin jar to list artifacts
        resolvedArtifacts.add(pluginDescriptor.getPluginArtifact());

        //Add plugin pom file to list artifacts
        Artifact pluginPomArtifact = artifactFactory.createArtifact(pluginDescriptor.getPluginArtifact().getGroupId(), pluginDescriptor.getPluginArtifact().getArtifactId(), pluginDescriptor.getPluginArtifact().getVersion(), "", "pom");
        setFileToArtifact(pluginPomArtifact);
        resolvedArtifacts.add(pluginPomArtifact);

        //Resolve all parents poms through pluginPomArtifact
        MavenProject pluginPomProject = createMavenProject(pluginPomArtifact);

        resolvedArtifacts.addAll(resolveParentPoms(pluginPomProject));

        return resolvedArtifacts;

    }

    /**
     * Returns a file inside the local repository, which createRepo's prefix replacement relies on.
     * A file elsewhere, such as /work/target/p-1.0.jar for com.acme:p:1.0, is mapped by its
     * extension to localRepoPath/com/acme/p/1.0/p-1.0.jar, and a pom.xml maps to the .pom. A
     * missing file is logged and throws FileNotFoundException, which ends the build.
     */
    private File getArtifactFile(Artifact artifact) throws FileNotFoundException {
        File artifactFile;
        //Files outside the local repository are mapped to their local repository location
        if (artifact.getFile().getAbsolutePath().startsWith(localRepoPath)){
            artifactFile = artifact.getFile();
        }
        else
        {
            String pathFileFromLocal = parsePathFileFromLocalRepo(artifact.getGroupId(),artifact.getArtifactId(), artifact.getVersion(), getExtensionFile(artifact.getFile()));
            artifactFile = new File(pathFileFromLocal);
        }
        if (!artifactFile.exists())
        {
            getLog().error(artifactFile.getAbsolutePath()+" doesn't exist");
            throw new FileNotFoundException(artifactFile.getAbsolutePath()+" doesn't exist");
        }
        return artifactFile;
    }

    /**
     * Takes the project's dependencies through the runtime scope filter, which in Maven also
     * admits compile scope, and gives each a file. Each one not yet resolved is walked
     * recursively, and the direct artifacts are added last, so the result holds them and
     * everything below.
     */
    private Set<Artifact> resolveDependencyArtifacts(MavenProject theProject, Set<String> artifactExclusions, int depth)
            throws ArtifactResolutionException, ArtifactNotFoundException, ProjectBuildingException, MojoExecutionException {

        //Return the runtime dependencies of the given project together with their transitive dependencies
        Set<Artifact> resolvedArtifacts = new HashSet<>();
        Set<Artifact> artifacts = theProject.createArtifacts(artifactFactory, null, new ScopeArtifactFilter("runtime"));
        // The same exclusion set is passed down the recursion, so an excluded pair is dropped at
        // every level of this subtree.
        artifacts = removeExcludedDependencies(artifacts, artifactExclusions);
        // Import-scope artifacts are added after filtering, so exclusions never remove them.
        artifacts.addAll(getImportScopeArtifacts(theProject));
        for (Artifact artifact : artifacts) {
            setFileToArtifact(artifact);
            String coords = getArtifactCoordsWithOutClassifier(artifact);
            if (!resolvedArtifactsAndDependencies.containsKey(coords))
                resolvedArtifacts.addAll(resolveArtifactDependencies(artifact, artifactExclusions,depth));
        }

        resolvedArtifacts.addAll(artifacts);
        return resolvedArtifacts;
    }


    /**
     * Removes matching artifacts in place and returns that same set; a null or empty exclusion set
     * leaves the input untouched. Matching ignores type and version, e.g. key org.x:y removes
     * org.x:y of any version.
     */
    private Set<Artifact> removeExcludedDependencies(Set<Artifact> artifacts, Set<String> artifactExclusions) {
        if (artifactExclusions == null || artifactExclusions.size() == 0)
            return artifacts;
        Iterator<Artifact> iterator = artifacts.iterator();
        while (iterator.hasNext()){
            Artifact artifact = iterator.next();
            if (artifactExclusions.contains(getExclusionKey(artifact.getGroupId(),artifact.getArtifactId()))){
                iterator.remove();
            }
        }
        return artifacts;
    }


    /**
     * Reads dependencyManagement from the original model, before inheritance and interpolation, so
     * only entries written in this pom are seen and their ${...} values are resolved here. Each
     * import entry becomes an artifact with a file attached; entries of other scopes are ignored.
     */
    private Set<Artifact> getImportScopeArtifacts(MavenProject theProject) throws ArtifactResolutionException {
        Set<Artifact> artifacts = new HashSet<>();
        if (theProject.getOriginalModel().getDependencyManagement() != null)
        {
            List<Dependency> dependencies = theProject.getOriginalModel().getDependencyManagement().getDependencies();
            for (Dependency dependency : dependencies){
                if (dependency.getScope() != null && dependency.getScope().equalsIgnoreCase("import")){
                    Properties properties = theProject.getProperties();
                    String resolvedGroupId = resolveProperty(dependency.getGroupId(), properties);
                    String resolvedVersion = resolveProperty(dependency.getVersion(), properties);
                    // The literal ${project.version} is replaced by the project's own version,
                    // overriding the property lookup above.
                    if (dependency.getVersion().equals("${project.version}"))
                        resolvedVersion = theProject.getVersion();

                    Artifact artifact = artifactFactory.createArtifact(resolvedGroupId, dependency.getArtifactId(), resolvedVersion, dependency.getScope(),dependency.getType());
                    setFileToArtifact(artifact);
                    artifacts.add(artifact);
                }
            }
        }
        return artifacts;
    }

    /**
     * Only values starting with ${ are looked up: every ${ and } is stripped and the rest used as
     * a property name, e.g. ${lib.version} with lib.version=1.4 gives 1.4. A name with no such
     * property yields null; any other value is returned unchanged.
     */
    private String resolveProperty(String key, Properties properties) {
        String value = key;
        if (key.startsWith("${"))
        {
            value = key.replace("${","");
            value = value.replace("}","");
            value = properties.getProperty(value);
        }
        return value;
    }

    /**
     * Depth 0 gives an empty prefix, depth 1 gives "|  | +- ", and each further level adds one
     * more "|  " in front.
     */
    private String getIndentation(int depth) {
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j<depth;j++)
        {
            sb.append("|  ");
        }
        if (depth > 0)
            sb.append("| +- ");
        return sb.toString();
    }


    //Recursive way for resolve all artifacts
    private Set<Artifact> resolveArtifactDependencies(Artifact artifact, Set<String> artifactExclusions, int depth)
            throws ArtifactResolutionException, ArtifactNotFoundException, ProjectBuildingException, MojoExecutionException {

        // Collects the pom, its parent chain and its dependency subtree one level deeper; the
        // artifact's own file is not added here, since its callers add it.
        Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();
        String coords = getArtifactCoordsWithOutClassifier(artifact);
        getLog().debug(getIndentation(depth) +coords);
        //Skip artifacts that are already resolved or being resolved
        if (!inProgressResolvedArtifacts.containsKey(coords) && !resolvedArtifactsAndDependencies.containsKey(coords)) {
            // Marked before recursing, so a cycle leading back to this coordinate stops at the
            // check above.
            inProgressResolvedArtifacts.put(coords, artifact);
            // A pom is requested whatever the artifact's own type, e.g. com.acme:lib:jar:1.2
            // yields com.acme:lib:pom:1.2, so the project builder can read its dependencies.
            Artifact pomArtifact = artifactFactory.createArtifact(artifact.getGroupId(), artifact.getArtifactId(),artifact.getVersion(), "", "pom");
            MavenProject pomProject = createMavenProject(pomArtifact);
            resolvedArtifacts.add(pomArtifact);
            resolvedArtifacts.addAll(resolveParentPoms(pomProject));
            resolvedArtifacts.addAll(resolveDependencyArtifacts(pomProject, artifactExclusions,depth+1));
        }

        return resolvedArtifacts;
    }

    /**
     * Builds a project from the artifact's pom using the session's repositories and system
     * properties; a pom that cannot be built throws ProjectBuildingException, which ends the whole
     * run.
     */
    private MavenProject createMavenProject(Artifact artifact) throws ProjectBuildingException {

        final ProjectBuildingRequest projectBuildingRequest = new DefaultProjectBuildingRequest();
        projectBuildingRequest.setRepositorySession(repositorySession);
        projectBuildingRequest.setLocalRepository(localRepository);
        projectBuildingRequest.setRemoteRepositories(remoteRepositories);
        projectBuildingRequest.setSystemProperties(getMavenSession().getSystemProperties());
        // Minimal validation and no plugin processing let poms of any quality be read just to get
        // parents and dependencies.
        projectBuildingRequest.setValidationLevel(ModelBuildingRequest.VALIDATION_LEVEL_MINIMAL);
        projectBuildingRequest.setProcessPlugins(false);
        return projectBuilder.build(artifact, projectBuildingRequest).getProject();
    }

    /**
     * Follows getParent until null. The starting project's own pom and import entries are not
     * included here; callers add its pom themselves.
     */
    private Set<Artifact> resolveParentPoms(MavenProject pomProject)
            throws ArtifactResolutionException, ArtifactNotFoundException, ProjectBuildingException, MojoExecutionException {

        Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();
        for (MavenProject parentProject = pomProject.getParent(); parentProject != null; parentProject = parentProject.getParent()) {
            Artifact pomArtifact = artifactFactory.createArtifact(parentProject.getGroupId(), parentProject.getArtifactId(), parentProject.getVersion(), "", "pom");
            setFileToArtifact(pomArtifact);
            resolvedArtifacts.add(pomArtifact);
            resolvedArtifacts.addAll(getImportScopeArtifacts(parentProject));
        }
        return resolvedArtifacts;
    }

    /**
     * Coordinates such as com.acme:lib:jar:1.2; with the classifier left out, a sources or tests
     * variant shares the key of the main artifact.
     */
    private String getArtifactCoordsWithOutClassifier(Artifact artifact) {
        return artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + artifact.getType() + ":" + artifact.getVersion();
    }

    private String getDependencyCoordsWithOutClassifier(Dependency dependency) {
        return dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getType() + ":" + dependency.getVersion();
    }

    /**
     * pom.xml maps to pom, otherwise the text after the last dot of the path, e.g. lib-1.2.jar
     * gives jar; no dot or a trailing dot gives an empty string.
     */
    private String getExtensionFile(File file) {
        return file.getName().equals("pom.xml") ? "pom" : substringAfterLast(file.getPath(),".");
    }

    private  boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or empty input is returned as is, and an empty separator gives an empty string.
     */
    private String substringAfterLast(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (isEmpty(separator)) {
            return "";
        }
        final int pos = str.lastIndexOf(separator);
        if (pos == -1 || pos == (str.length() - separator.length())) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    /**
     * Local repository layout with forward slashes, e.g. com.acme, lib, 1.2, jar give
     * localRepoPath/com/acme/lib/1.2/lib-1.2.jar; the type is used as the file extension.
     */
    private String parsePathFileFromLocalRepo(String groupId, String artifactId, String version, String type) {
        return localRepoPath+"/"+ groupId.replace('.', '/') +"/"+
                artifactId + "/"+
                version + "/"+
                artifactId+ "-"+version +"."+type;
    }

    /**
     * Copies each collected file to the same relative path under destination, creating that folder
     * if needed. A file is skipped when its relative path exists as a file under excludedLib, e.g.
     * /repo/com/acme/lib/1.2/lib-1.2.jar is checked at excludedLib/com/acme/lib/1.2/lib-1.2.jar.
     * Returns the source files that were copied, in path order.
     */
    private List<File> createRepo() throws IOException {

        this.excludedLib = (String) getMavenSession().getUserProperties().get("excludedLib");
        File destFolder = new File((String) getMavenSession().getUserProperties().get("destination"));
        if (!destFolder.isDirectory()) {
            getLog().info("Destination folder is not exist and will be created: "+destFolder);
            destFolder.mkdirs();
        }
        List<File> copiedArtifacts = new ArrayList<>();
        for (File file: files) {
            if(excludedLib!=null && new File(file.getAbsolutePath().replace(localRepoPath,excludedLib)).isFile())
            {
                continue;
            }
            File destination = new File(file.getAbsolutePath().replace(localRepoPath, destFolder.getAbsolutePath()));
            // mkdirs creates the missing parent folders and also an empty folder at the target
            // path itself; REPLACE_EXISTING lets the copy replace that empty folder with the file.
            destination.mkdirs();

            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copiedArtifacts.add(file);
        }
        return copiedArtifacts;
    }

}
