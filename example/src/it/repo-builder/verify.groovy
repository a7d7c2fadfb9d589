def filesUnder = { String folder ->
    File root = new File(basedir, folder)
    def paths = [] as SortedSet
    root.eachFileRecurse(groovy.io.FileType.FILES) { paths << root.toPath().relativize(it.toPath()).toString() }
    paths
}
def expected = [
    'com/hp/oo/sdk/sdk-plugins-example/1.0.0-SNAPSHOT/sdk-plugins-example-1.0.0-SNAPSHOT.jar',
    'com/hp/oo/sdk/sdk-plugins-example/1.0.0-SNAPSHOT/sdk-plugins-example-1.0.0-SNAPSHOT.pom',
    'com/hp/oo/sdk/sdk-plugins/1.0.0-SNAPSHOT/sdk-plugins-1.0.0-SNAPSHOT.jar',
    'com/hp/oo/sdk/sdk-plugins/1.0.0-SNAPSHOT/sdk-plugins-1.0.0-SNAPSHOT.pom',
    'org/apache/httpcomponents/httpclient/4.5.14/httpclient-4.5.14.jar',
    'org/apache/httpcomponents/httpclient/4.5.14/httpclient-4.5.14.pom',
    'org/apache/httpcomponents/httpcore/4.4.16/httpcore-4.4.16.jar',
    'org/apache/httpcomponents/httpcore/4.4.16/httpcore-4.4.16.pom',
    'commons-codec/commons-codec/1.11/commons-codec-1.11.jar',
    'commons-codec/commons-codec/1.11/commons-codec-1.11.pom',
    'org/apache/httpcomponents/httpcomponents-client/4.5.14/httpcomponents-client-4.5.14.pom',
    'org/apache/httpcomponents/httpcomponents-core/4.4.16/httpcomponents-core-4.4.16.pom',
    'org/apache/httpcomponents/httpcomponents-parent/11/httpcomponents-parent-11.pom',
    'org/apache/commons/commons-parent/42/commons-parent-42.pom',
    'org/apache/apache/21/apache-21.pom',
    'org/apache/apache/18/apache-18.pom',
] as SortedSet
String skipped = 'commons-codec/commons-codec/1.11/commons-codec-1.11.jar'
String log = new File(basedir, 'build.log').text

// 1: everything, commons-logging excluded by the plugin pom
assert filesUnder('repo') == expected
assert log.contains("\t${expected.size()} artifacts were copied successfully !")
// 2: a file already under excludedLib is not copied
assert filesUnder('repo-excluded') == expected - skipped
assert log.contains("\t${expected.size() - 1} artifacts were copied successfully !")
// 3: no destination, no copy
assert log.contains('Plugin repo will not be created since [destination] parameter is not defined.')
assert log.count('artifacts were copied successfully !') == 2
assert basedir.listFiles().findAll { it.directory && !it.hidden }*.name.sort() == ['excluded', 'repo', 'repo-excluded']
