/*
 * Has no members; after UpdateManagerProvider.init Koin serves one shared instance.
 */
package tw.gov.mivorix.manager.submanager.update

class UpdateDomainManager
