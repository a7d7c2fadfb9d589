File skipped = new File(basedir, 'excluded/commons-codec/commons-codec/1.11/commons-codec-1.11.jar')
skipped.parentFile.mkdirs()
skipped.write('already in the repository')
