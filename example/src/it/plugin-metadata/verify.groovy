String log = new File(basedir, 'build.log').text

assert log.startsWith('Apache Maven 3.0.5 ')
assert log.contains('Plugin metadata: {')
assert log.contains('executionGoalImpl=com.hp.oo.sdk.plugins.example.ExecuteMojo\n')
assert log.contains('actionMetadataGoalImpl=\n')
String classpath = log.find(/pluginClasspath=\[.*\]/)
assert classpath != null
for (String jar : ['sdk-plugins-example-1.0.0-SNAPSHOT.jar', 'sdk-plugins-1.0.0-SNAPSHOT.jar', 'httpclient-4.5.14.jar']) {
    assert classpath.contains('/' + jar)
}
